/*
 * Holds one note row's position and its finished and reply flags; NoteBaseFragment reads it from a
 * row's tag to fill the reader intent's INDEX, IS_FINISH and IS_REPLY extras.
 */
package com.ue.oa.note.entity;

public class NoteStatus {
  private int index = 0; // 收件箱，已发短信下标
  private boolean isFinish = false; // 草稿箱短信是否完成
  private boolean isReply = false;
  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean isFinish() {
    return isFinish;
  }

  public void setFinish(boolean isFinish) {
    this.isFinish = isFinish;
  }

  public boolean isReply() {
    return isReply;
  }

  public void setReply(boolean isReply) {
    this.isReply = isReply;
  }

  public NoteStatus(int index, boolean isFinish, boolean isReply) {
    this.index = index;
    this.isFinish = isFinish;
    this.isReply = isReply;
  }
}
