/*
 * Lets the user write a handwritten opinion on a pen canvas, first loading any stroke data already
 * stored on the server and later uploading the result. onCreate reads the intent bundles, then
 * builds the file paths, canvas, recognizer and pen picker, and starts downloadTask, which loads
 * the fetched data into the canvas when the download succeeds. On save, the strokes are written to
 * dataPath, a padded full image and a 200 by 200 thumbnail are exported, and saveTask uploads all
 * three files. If the edited canvas is empty, deleteTask removes the server data instead. All
 * three tasks read pid, pnid, infoId, requestExtras and the paths, so initParameters and the path
 * setup must run before any task starts.
 */
package com.ue.oa.oa.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ebensz.eink.api.PennableLayout;
import com.ebensz.eink.api.StrokeRecognizer;
import com.ebensz.penpanel.PenPanel;
import com.ebensz.widget.PenPickerView;
import com.ue.asf.ID;
import com.ue.asf.Value;
import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.oa.dao.EbenWriteDao;
import com.ue.oa.oa.fragment.FileFragment;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import xsf.Result;

/**
 * 手写意见
 *
 */
public class EbenWriteActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared helper that turns the R.layout and R.id constants into the ids actually used by
	 * setContentView and findViewById.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	
	// 笔
	private PenPickerView panel;
	
	/**
	 * Parsed from the HASHANDWRITE string of XFORM_PARAMS; false when the value is absent.
	 */
	private boolean hasHandWrite; 
	/**
	 * Parsed from TEXTOPINION; together with Feature.FEATURE_HAND_WRITE_OR_TEXT it decides whether
	 * saveTask also calls saveOpinion.
	 */
	private boolean hasTextOpinion;
	
	// 画布
	private PennableLayout mPennable;
	// 识别器
	private StrokeRecognizer mRecognizer;
	// 任务执行器
	private TaskPoolExecutor taskExecutor;
	// 传进来的参数
	private Bundle xformParams;
	// 保存PEN笔迹数据路径
	private String dataPath = "";
	// 导出图片保存路径
	private String imagePath = "";
	// 导出缩略图保存路径
	private String cutImgPath = "";

	// --请求参数--
	private String pid = "";
	/**
	 * pid, pnid and infoId default to "" when XFORM_PARAMS lacks them, and are passed with every
	 * server call made by the tasks below.
	 */
	private String pnid = "";
	private String infoId = "";
	// ---------------
	
	private Bundle requestExtras;

	/**
	 * Order matters: the parameters must be read before initPenData, because initPenData starts
	 * downloadTask, which sends pid, pnid and requestExtras.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.eben_scrawl));
		taskExecutor = TaskPoolExecutor.getInstance();
		initParameters();
		initPenData();
		initClick();
	}

	/**
	 * 初始化参数
	 */
	private void initParameters() {
		// The intent must carry an XFORM_PARAMS bundle; if it is missing, the getString calls
		// below fail on a null bundle.
		xformParams = getIntent().getBundleExtra("XFORM_PARAMS");
		pnid = xformParams.getString("PNID", "");
		pid = xformParams.getString("PID", "");
		infoId = xformParams.getString("INFO_ID", "");
		//是否有手写意见
		hasHandWrite = Value.getBoolean(xformParams.getString("HASHANDWRITE"),false);
		//是否有文本意见
		hasTextOpinion = Value.getBoolean(xformParams.getString("TEXTOPINION"), false);
		//当前用户的参数
		requestExtras = getIntent().getBundleExtra("ARGUMENTS");
	}

	/**
	 * 初始化笔数据,则下载笔数据，显示笔迹
	 */
	private void initPenData() {
		// The full image and the thumbnail share one generated key, so their names differ only by
		// suffix: key K gives K.png and K.thumbnail.png in this directory.
		String imagePathDir =  ASFApplication.getWorkDir() + "temp/image/";
		// 配置存储路径
		dataPath = ASFApplication.getWorkDir() + "temp/file/" + ID.get16bID() + ".data";
		
		String key = String.valueOf(ID.get16bID());
		imagePath = imagePathDir + key + ".png";
		cutImgPath = imagePathDir + key + ".thumbnail.png";
		
		// The canvas comes from the eben_scrawl layout; all drawing, undo, load, save and export
		// calls go through it.
		mPennable = (PennableLayout) findViewById(utils.getViewId(R.id.ink));
		// When a recognition session completes, its best candidate is shown as a long toast; a
		// cancelled session is ignored.
		mRecognizer = new StrokeRecognizer(getApplicationContext());
		mRecognizer.setOnResultListener(new StrokeRecognizer.OnResultListener() {

			@Override
			public void onComplete(int sessionId, com.ebensz.recognizer.latest.Result result) {
				Toast.makeText(getApplicationContext(), result.getBestCandidate(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel(int sessionId) {
			}
		});

		// 画笔控制视图
		panel = new PenPickerView(this, getPackageName());
		// 画笔属性变化时同步到画布并记录设置状态
		panel.onAdded(null, new PenPanel.Callback() {

			// Each pen change from the picker is copied onto the canvas and recorded as a saved
			// setting, so later launches take the branch that reuses the current pen.
			@Override
			public void sendPenChanged(Context arg0, PenPanel.Pen pen) {
				mPennable.setStrokeColor(pen.getPenColor());
				mPennable.setStrokeWidth(pen.getPenWidth());
				EbenWriteDao.saveEbenSettingState(EbenWriteActivity.this);
			}
		});
		// With no saved setting, the picker is set to a fixed default pen. Otherwise the picker's
		// current pen is copied to the canvas, and this is skipped if the picker returns null.
		boolean isHasPen = EbenWriteDao.getEbenSettingState(this);
		// 未保存过画笔设置时使用默认画笔，否则沿用当前画笔
		if (!isHasPen) {
			panel.setCurrentPen(3, 0, 8.0f);
		} else {
			PenPanel.Pen pen = panel.getCurrentPen();
			if (pen != null) {
				mPennable.setStrokeColor(pen.getPenColor());
				mPennable.setStrokeWidth(pen.getPenWidth());
			}
		}
		
		//加载笔迹数据
		taskExecutor.execute(downloadTask);
	}

	/**
	 * Each action has an icon view and a text view; both ids get this listener, and onClick
	 * accepts either one.
	 */
	private void initClick() {
		findViewById(utils.getViewId(R.id.back)).setOnClickListener(this); // 返回
		findViewById(utils.getViewId(R.id.clear)).setOnClickListener(this); // 清空
		findViewById(utils.getViewId(R.id.undo)).setOnClickListener(this); // 撤销
		findViewById(utils.getViewId(R.id.redo)).setOnClickListener(this); // 重做
		findViewById(utils.getViewId(R.id.save)).setOnClickListener(this); // 保存图片
		findViewById(utils.getViewId(R.id.setting)).setOnClickListener(this);// 设置画笔属性
		findViewById(utils.getViewId(R.id.clear_txt)).setOnClickListener(this); // 清空
		findViewById(utils.getViewId(R.id.undo_txt)).setOnClickListener(this); // 撤销
		findViewById(utils.getViewId(R.id.redo_txt)).setOnClickListener(this); // 重做
		findViewById(utils.getViewId(R.id.save_txt)).setOnClickListener(this); // 保存图片
		findViewById(utils.getViewId(R.id.setting_txt)).setOnClickListener(this);// 设置画笔属性

	}

	/**
	 * The transition is replaced with (0, 0) after super so that closing shows no animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	/**
	 * The pen icon stays on the task bar only while this activity is in the foreground; onPause
	 * removes it before calling super.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//在任务栏显示笔图标
		mPennable.showPenIconOnTaskBar(true);
	}

	@Override
	protected void onPause() {
		//从任务栏移除笔图标
		mPennable.showPenIconOnTaskBar(false);
		super.onPause();
	}

	/**
	 * The ids are compared in a fixed order, and the first match decides the action.
	 */
	@Override
	public void onClick(View v) {
		// 返回
		if (v.getId() == utils.getViewId(R.id.back)) {
			finish();
		// 清除手写意见
		}else if (v.getId() == utils.getViewId(R.id.clear) || v.getId() == utils.getViewId(R.id.clear_txt)) {
			showPrompt();
		}else if (v.getId() == utils.getViewId(R.id.undo) || v.getId() == utils.getViewId(R.id.undo_txt)) {
			mPennable.undo();
		}else if (v.getId() == utils.getViewId(R.id.redo) || v.getId() == utils.getViewId(R.id.redo_txt)) {
			mPennable.redo();
		} else if (v.getId() == utils.getViewId(R.id.save) || v.getId() == utils.getViewId(R.id.save_txt)) {
			// Save has three outcomes. Nothing changed: the activity just closes. Changed but the
			// node data is null or empty: deleteTask removes the stored data. Otherwise: save()
			// exports and uploads.
			if (mPennable.isDataModified()) {
				if (mPennable.getCanvasGraphicsNodeData() != null && mPennable.getCanvasGraphicsNodeData().length > 0) {
					save();
				} else {
					taskExecutor.execute(deleteTask);
				}
			} else {
				finish();
			}
		} else if (v.getId() == utils.getViewId(R.id.setting) || v.getId() == utils.getViewId(R.id.setting_txt)) {
			// 设置画笔属性
			panel.show(this, null);
		}
	}

	/**
	 * Writes the pen data and both images on the calling thread, then hands the upload to
	 * saveTask; the three files must exist before saveTask reads their paths.
	 */
	private void save() {
		// 保存pen数据
		mPennable.save(dataPath);

        // 保存整篇意见手写图片
        Rect rect = mPennable.computeBounds(new Rect());
        // The canvas size limits how far the export rect may grow.
        int maxHeight = mPennable.getHeight();
        int maxWidth = mPennable.getWidth();
        int top = rect.top;
        int bottom = rect.bottom;
        int left = rect.left;
        int right = rect.right;

        // The export area is at least 200dp square, converted here to pixels for the current
        // screen density.
        int minWidth = DensityUtils.dip2px(this, 200.0F);
        int minHeight = DensityUtils.dip2px(this, 200.0F);

        int w = right - left;
        int h = bottom - top;
        // dx and dy are half the shortfall, so the box grows evenly on both sides; they are used
        // only when the stroke box is smaller than the minimum.
        int dx = (minWidth - w) / 2;
        int dy = (minHeight - h) / 2;

        // 笔迹区域小于最小尺寸时向两侧扩展，受画布边界限制
        if (w < minWidth) {
            if (left > dx) {
                if ((right + dx) > maxWidth) {
                    int rightOfEnd = (maxWidth - rect.right) > 0 ? (maxWidth - rect.right) : 0;
                    rect.left = rect.left - dx * 2 + rightOfEnd;
                    rect.right = maxWidth;
                } else {
                    rect.left -= dx;
                    rect.right += dx;
                }
            } else {
                rect.right = rect.right + dx * 2 - rect.left;
                rect.left = 0;
            }
        }

        // The vertical pass uses the same three cases: pinned to top 0, pinned to the canvas
        // height, or grown evenly by dy on each side.
        if (h < minHeight) {
            if (top > dy) {
                if ((bottom + dy) > maxHeight) {
                    int bottomOfEnd = (maxHeight - rect.bottom) > 0 ? (maxHeight - rect.bottom) : 0;
                    rect.top = rect.top - dy * 2 + bottomOfEnd;
                    rect.bottom = maxHeight;
                } else {
                    rect.top -= dy;
                    rect.bottom += dy;
                }
            } else {
                rect.bottom = rect.bottom + dy * 2 - rect.top;
                rect.top = 0;
            }
        }

        // The full image is exported at the rect's own pixel size.
        Bitmap bitmap = mPennable.export(rect, rect.width(), rect.height());
        saveBitmap(bitmap, imagePath);
        
        // The thumbnail exports the same region into a fixed 200 by 200 size.
        Bitmap cutBitmap = mPennable.export(rect, 200, 200);
        saveBitmap(cutBitmap, cutImgPath);
        
		taskExecutor.execute(saveTask);
	}
	
	/**
	 * An existing file is reused by createNewFile, and any exception is only printed, so the
	 * caller goes on to upload whether or not the write succeeded. PNG is lossless, so the quality
	 * value 100 has no effect.
	 */
	private void saveBitmap(Bitmap bitmap, String filePath) {
	      try {
	          File f = new File(filePath); 
	          f.createNewFile();   
	          FileOutputStream fOut = new FileOutputStream(f);  
	          BufferedOutputStream bos = new BufferedOutputStream(fOut);
	          bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
	          bos.flush();
	          bos.close();
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	  }

	/**
	 * 保存意见图片和数据
	 */
	private TaskItem saveTask = new TaskItem() {

		// Runs on the task pool. The text opinion, sent with empty text, is saved before the image
		// upload. The upload order is image, thumbnail, pen data. The Result passed to setResult
		// is what update receives.
		@Override
		public void doing() {
			sendInThread(1);
			
			// --判断是否需要上传文本意见--
			if (hasTextOpinion && Feature.FEATURE_HAND_WRITE_OR_TEXT) {
				EzwebClient.saveOpinion(EbenWriteActivity.this, infoId, pid, pnid, "", requestExtras);
			}

			// --手写意见图片上传--
			String[] pathArray = new String[] { imagePath,cutImgPath, dataPath};
			Result result = EzwebClient.uploadHandWriting(
					EbenWriteActivity.this, infoId, pid, pnid, pathArray, requestExtras);
			setResult(result);
		}

		// Any non-null result closes the screen with RESULT_OK and sets FileFragment.flag, and the
		// toast then reports getResult(). A null result leaves the screen open and shows the
		// failure text.
		@Override
		public void update(Result result) {
			sendInThread(2);
			boolean isSucc = false;
			String successStr = "保存成功";
			String failStr = "保存失败";
			if (result != null) {
				isSucc = result.getResult();
				EbenWriteActivity.this.setResult(RESULT_OK, new Intent());
				finish();
				FileFragment.flag = true;
			}
			SystemUtils.showToast(
					EbenWriteActivity.this, isSucc ? successStr : failStr);
		}

	};
	
	/**
	 * This task keeps its own boolean result field; update reads this.result, not the Result
	 * parameter. If the download fails nothing is shown and the canvas stays empty. A download
	 * that succeeds but fails to load shows a toast.
	 */
	private TaskItem downloadTask = new TaskItem() {
		
		boolean result = false;

		@Override
		public void doing() {
			sendInThread(1);
			result = EzwebClient.downloadHandWriteData(EbenWriteActivity.this, pid, pnid, dataPath, requestExtras);
		}

		@Override
		public void update(Result result) {
			sendInThread(2);
			if (this.result) {
				if (mPennable.load(dataPath)) {
					mPennable.invalidate();
				} else {
					SystemUtils.showToast(
							EbenWriteActivity.this, "数据加载失败");
				}
			}
		}
		
	};
	
	/**
	 * The screen closes only when the delete returns a non-null result whose getResult() is true.
	 * Any other outcome keeps it open with a failure toast.
	 */
	private TaskItem deleteTask = new TaskItem() {
		
		Result result = null;

		@Override
		public void doing() {
			sendInThread(1);
			result = EzwebClient.deleteHandWriteData(EbenWriteActivity.this, pid, pnid, requestExtras);
		}

		@Override
		public void update(Result result) {
			sendInThread(2);
			if (this.result != null && this.result.getResult()) {
				finish();
				SystemUtils.showToast(
						EbenWriteActivity.this, "操作成功");
			} else {
				SystemUtils.showToast(
						EbenWriteActivity.this, "操作失败");
			}
		}
		
	};

	/**
	 * The confirmation clears only the canvas. The server copy changes only when save is pressed,
	 * and the empty canvas then sends it to deleteTask. The negative button has no listener, so it
	 * just dismisses.
	 */
	private void showPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String cue = "提示";
		alert.setTitle(cue);
		String question = "是否清除?";
		alert.setMessage(question);
		String yes = "是";
		alert.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mPennable.clear();
				mPennable.invalidate();
			}
		});

		String no = "否";
		alert.setNegativeButton(no, null);

		alert.show();
	}
}
