package com.ue.oa.flow.entity;

import java.util.List;

/**
 * 流程的下一步节点.
 */
public class FlowNodes {
	private List<FlowNode> nodes;
	/** 是否可以选择多个节点 */
	private boolean selectMultiNodes;

	public List<FlowNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<FlowNode> nodes) {
		this.nodes = nodes;
	}

	public boolean isSelectMultiNodes() {
		return selectMultiNodes;
	}

	public void setSelectMultiNodes(boolean selectMultiNodes) {
		this.selectMultiNodes = selectMultiNodes;
	}
}
