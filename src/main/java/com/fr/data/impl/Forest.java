/*
 * Keeps a set of node trees plus an index from node id to every node registered under that id. It
 * builds the trees from parent-child pairs and flattens them into row-indexed tables. addNodePair
 * attaches a child under the first indexed node whose id matches the parent, or else starts a new
 * tree; mergeTrees later grafts whole trees onto matching nodes in other trees. The table builders
 * walk each tree depth-first and place each node's data at its own row number. They share the
 * bufferedRow scratch array, so toTableArray must allocate it before putNodeToData runs.
 */
package com.fr.data.impl;

import com.fr.cache.list.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 森林类。一个森林由相互不连接的若干个树结构的对象构成。
 * 需要把可挂接的树合并到其他树上时，调用mergeTrees方法。
 */
class Forest {
	private ArrayList trees=new ArrayList();
	private int newAddTreeCount = 0;

	/**
	 * Maps a node id to a list of every node put under that id, in insertion order; getNode uses
	 * the first entry, while findMountNode scans them all.
	 */
	private Map nodeMap = new HashMap();
	
	/**
	 * Scratch path for one node, sized to the forest depth by toTableArray; index 0 holds the
	 * node's own id and higher indexes hold its ancestors' ids.
	 */
	private Object[] bufferedRow;
	
	/**
	 * 把根节点能挂接到其他树节点上的树合并过去，并从森林中移除。
	 */
	void mergeTrees(){
		// Iterates over a copy because merged trees are removed from this.trees inside the loop,
		// and removing from the list being indexed would skip entries.
		ArrayList oldTree = new ArrayList();
		oldTree.addAll(this.trees);
		int size = oldTree.size();
		for(int i = 0; i < size; i++){
			boolean isMerged = mergeTree((Tree)oldTree.get(i));
			if(isMerged){
				this.trees.remove(oldTree.get(i));
				// Drops the merged root object itself from its id list (matched by identity, first
				// hit only), so later lookups by that id no longer return it.
				removeSame(((Tree)(oldTree.get(i))).getRoot());
			}
		}	
	}
	
	private void removeSame(Node node){
		List list = getNodeList(node);
		int size = list.size();
		for (int i = 0; i < size; i ++){
			if (list.get(i) == node){
				list.remove(i);
				break;
			}
		}
	}
	
	public void addNewTree(Tree tree){
		this.trees.add(tree);
		
		putTreeNode(tree);
		
		this.newAddTreeCount++;
		if(this.newAddTreeCount > Integer.MAX_VALUE){
			mergeTrees();
			this.newAddTreeCount = 0;
		}
	}
	
	private void putTreeNode(Tree tree) {
		Node root = tree.getRoot();
		putTreeNode(root);
	}

	/**
	 * Registers the node and, recursively, every descendant in nodeMap.
	 */
	private void putTreeNode(Node root) {
		putNode(root);
		int size = root.getChildSize();
		for(int i = 0; i < size; i++){
			putTreeNode(root.getChild(i));
		}
	}

	private boolean mergeTree(Tree tree) {
		Node mergedRoot = tree.getRoot();
		// The mount point is a node sharing the root's id that the tree itself does not contain
		// according to containsSame; when one exists the tree is attached there through
		// addGivedChildren, and true tells mergeTrees to drop the tree.
		Node found = findMountNode(tree);
		if(found != Node.NULL) {
			found.addGivedChildren(mergedRoot);
			return true;
		}
		return false;
	}

	/**
	 * 添加节点对。一个节点对指一个父节点与一个子节点。在树结构中，二者有父子关系。
	 * 在此将节点对以树的形式添加到森林中。
	 * @param parent 双亲节点
	 * @param child 孩子节点
	 */
	public void addNodePair(Node parent, Node child) {
		boolean isAdded = addToExist(parent, child);
		if(isAdded) return;
		addNewTree(parent, child);
	}
	
	/**
	 * 以双亲节点为根建立新树；双亲节点为空时，孩子节点单独成树。
	 */
	private void addNewTree(Node root, Node firstChild) {
		// A missing child means nothing is added at all, even when the parent is present; a
		// missing parent makes the child a root on its own.
		if(Node.isNULL(firstChild)) return;
		if(Node.isNULL(root)){
			addNewTree(firstChild);
			return;
		}
		Tree tree = new Tree(root);
		tree.addNode(root, firstChild);
		addNewTree(tree);
	}

	private void putNode(Node node) {
		// Nodes with equal ids are kept side by side rather than replacing each other, so the
		// index can hold several nodes from different trees under one id.
		List list = (List)this.nodeMap.get(node.getId());
		if(list == null){
			list = new ArrayList(1);
			list.add(node);
			nodeMap.put(node.getId(), list);
		} else{
			list.add(node);
		}
	}

	/**
	 * 如果森林中已经存在双亲节点，则把孩子节点挂到其下并返回true。否则返回false。
	 */
	private boolean addToExist(Node parent, Node child) {
		if(Node.isNULL(parent)) return false;
		Node foundParent = getNode(parent);
		if(Node.isNULL(foundParent)) return false;
		foundParent.addChild(child);
		// Only the child itself is indexed here, not any descendants it already carries;
		// addNewTree, by contrast, indexes the whole tree.
		putNode(child);
		return true;
	}

	private void addNewTree(Node root) {
		if(Node.isNULL(root)) return;
		Tree tree = new Tree(root);
		addNewTree(tree);
	}

	/**
	 * 返回Tree的个数。
	 */
	public int getTreeSize() {
		return this.trees.size();
	}
	
	/**
	 * 返回森林中所有Tree的节点个数。
	 */
	int getNodeSize() {
		int size = 0;
		int len = getTreeSize();
		for(int i = 0; i < len; i++){
			size += getTree(i).getSize();
		}
		return size;
	}
	
	/**
	 * 返回表示森林的最大深度的数字。
	 */
	int getDeep() {
		int maxDeep = 0;
		int len = getTreeSize();
		for(int i = 0; i < len; i++){
			maxDeep = Math.max(maxDeep, getTree(i).getDeep());
		}
		return maxDeep;
	}
	
	/**
	 * 返回树的"平面"形式。平面形式指使树可以像Table一样展开。
	 * 如果节点没有行标识，赋空值。
	 */
	Object[][] toTableArray() {
		// Uses the total node count as the row count, so node row numbers are expected to fall
		// below that total.
		return toTableArray(getNodeSize());
	}
	
	Object[][] toTableArray(int rowCount){
		int deep = getDeep();
		Object[][] data = new Object[rowCount][deep];
		// Allocated here so every putNodeToData call in this pass reuses one buffer whose length
		// is the depth.
		this.bufferedRow = new Object[deep];
		int len = getTreeSize();
		for(int treeIdx = 0; treeIdx < len; treeIdx++){
			putTreeToData(data, getTree(treeIdx).getRoot());
		}
		
		data = deleteEmptyCols(rowCount, deep, data);
		return data;
	}

	private Object[][] deleteEmptyCols(int rowCount, int deep, Object[][] data) {
		IntList delCols = findEmptyCols(rowCount, deep, data);
		int len = delCols.size();
		// When no column is entirely null, the original array is returned unchanged.
		if(len == 0) return data;
		
		int newColCount = deep - len;
		Object[][] returnData = new Object[rowCount][newColCount];
		
		for(int i = 0; i < rowCount; i++)
			for(int j = 0; j < newColCount; j++)
				returnData[i][j] = data[i][j];
		
		return returnData;
	}

	/**
	 * 找出全空列
	 */
	private IntList findEmptyCols(int rowCount, int deep, Object[][] data) {
		IntList delCols = new IntList();
		for(int i = 0; i < deep; i++) {
			boolean isAllNull = true;
			for(int j = 0; j < rowCount; j++){
				isAllNull = isAllNull && data[j][i] == null;
			}
			
			if(isAllNull) delCols.add(i);
		}
		return delCols;
	}

	String[] createQNodeIdArray(int rowCount) {
		String[] idArr = new String[rowCount];
		int len = getTreeSize();
		for(int treeIdx = 0; treeIdx < len; treeIdx++){
			Node root = getTree(treeIdx).getRoot();
			if(root.hasIdentifyRow()){
				// Ids are hierarchical: the tree at index 0 gets "1", its second child "1-2", and
				// that child's first child "1-2-1"; a root without a row mark leaves its whole
				// tree unnumbered.
				String rootId = (treeIdx + 1) + "";
				idArr[root.getRow()] = rootId;
				putQNodeIdTree(idArr, root, rootId);
			}
		}

		return idArr;
	}

	/**
	 * Each node with a row number is stored at that index; rows that no node claims stay null.
	 */
	Node[] getNodeArrayOrderByRow(int rowCount) {
		Node[] nodeArr = new Node[rowCount];
		
		int len = getTreeSize();
		for(int treeIdx = 0; treeIdx < len; treeIdx++){
			Node root = getTree(treeIdx).getRoot();
			putNodeToArr(nodeArr, root);
		}
		
		return nodeArr;
	}
	
	private void putNodeToArr(Node[] nodeArr, Node root) {
		if(root.hasIdentifyRow()) nodeArr[root.getRow()] = root;
		int size = root.getChildSize();
		for(int i = 0; i < size; i++){
			putNodeToArr(nodeArr, root.getChild(i));
		}
	}

	private void putQNodeIdTree(String[] idArr, Node parent, String parentId) {
		int size = parent.getChildSize();
		for(int i = 0; i < size; i++){
			String currentId = parentId + "-" + (i + 1);
			Node currentNode = parent.getChild(i);
			// A child without a row mark is skipped together with its subtree, but it still takes
			// up a position in the numbering, so the next sibling keeps its own i + 1.
			if(currentNode.hasIdentifyRow()){
				idArr[currentNode.getRow()] = currentId;
				putQNodeIdTree(idArr, parent.getChild(i), currentId);
			}
		}
	}

	private void putTreeToData(Object[][] data, Node root) {
		putNodeToData(data, root);
		int size = root.getChildSize();
		for(int i = 0; i < size; i++){
			putTreeToData(data, root.getChild(i));
		}
	}

	private void putNodeToData(Object[][] data, Node root) {
		putNodePathToBufferedRow(root);
		int row = root.getRow();
		// A node without a row (negative) writes nothing, although the buffer was still refilled
		// for it.
		if(row < 0) return;
		filledByBufferedRow(data[row]);
	}

	private void filledByBufferedRow(Object[] row) {
		// The buffer runs leaf-first, so it is copied in reverse to put the root in column 0: for
		// path C under B under A the buffer is [C, B, A, null], end is 2 and the row becomes [A,
		// B, C].
		int end = getLastNotNullIndex(this.bufferedRow);
		for(int i = 0; i < end + 1; i++)
			row[i] = this.bufferedRow[end - i];
	}

	/**
	 * 返回最后一个非空值的索引，无非空值返回0.
	 */
	private int getLastNotNullIndex(Object[] bufferedRow) {
		for(int i = bufferedRow.length - 1; i >= 0; i--)
			if(bufferedRow[i] != null) return i;
		return 0;
	}

	private void putNodePathToBufferedRow(Node node) {
		reSetBufferedRow();
		int pathIndex = 0;
		// Walks parent links up to the root; the first node on the way without a row mark stops
		// the walk, leaving only the path below that node.
		for(Node curNode = node; curNode != null; curNode = curNode.getParent()){
			if(!curNode.hasIdentifyRow()) return;
			bufferedRow[pathIndex++] = curNode.getId();
		}
	}

	private void reSetBufferedRow() {
		for(int i = 0; i < this.bufferedRow.length; i++)
			this.bufferedRow[i] = null;
	}
	
	public boolean contains(Node node){
		return find(node) != Node.NULL;
	}

	/**
	 * 从树中找出与对象具有相同Data的节点。如果树中不存在，返回NULL
	 * 否则返回与之相等的节点。
	 * @param node 被找的节点
	 * @return 若存在，返回与给定节点相同的对象，不存在返回NULL。
	 */
	Node find(Node node){
		return find(node, true);
	}
	
	private Node findMountNode(Tree tree){
		List nodeList = getNodeList(tree.getRoot());
		if(nodeList == null || nodeList.size() < 1) return Node.NULL;
		int len = nodeList.size();
		for(int i = 0; i < len; i++){
			if(!tree.containsSame((Node)nodeList.get(i)))
				return (Node)nodeList.get(i);
		}
		return Node.NULL;
	}
	
	
	@SuppressWarnings("unused")
	private Node findMountNod_bak(Tree tree){
		int len = getTreeSize();
		Node finded;
		for(int i = 0; i < len; i++){
			if(tree == getTree(i)) continue;
			finded = getTree(i).find(tree.getRoot());
			if(finded != Node.NULL) return finded;
		}
		return Node.NULL;
	}

	/**
	 * 从森林中查找具有相同数据的对象，如果存在，返回该对象，否则返回NULL对象。
	 * @param node 待查找的对象
	 * @param returnSelf 是否允许返回给定节点本身。
	 * @return 森林中与参数的node相等的对象，不存在返回NULL。
	 */
	private Node find(Node node, boolean returnSelf){
		int len = getTreeSize();
		Node finded;
		for(int i = 0; i < len; i++){
			finded = getTree(i).find(node);
			// With returnSelf false, a hit that is the very object passed in is ignored and the
			// search moves on to the next tree.
			if((returnSelf || finded != node) && finded != Node.NULL)
				return finded;
		}
		return Node.NULL;
	}
	
	private Node getNode(Node node) {
		List list = getNodeList(node);
		// Returns the earliest node registered under the id, or NULL when the id was never seen.
		if(list == null || list.isEmpty()) return Node.NULL;
		return (Node)list.get(0);
	}

	private List getNodeList(Node node) {
		return (List)nodeMap.get(node.getId());
	}

	private Tree getTree(int i) {
		return (Tree)this.trees.get(i);
	}
}
