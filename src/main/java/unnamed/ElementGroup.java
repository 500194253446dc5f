/*
 * Builds a group of child controls from a short[][] table with one row per child, and passes
 * paint, advance and release calls on to them. setup creates the collections, so it must run
 * before any other method. Column 1 of each row (0 to 4) picks the subclass and a name prefix, and
 * the child is stored under that prefix plus column 0, both in a Hashtable for lookup and in a
 * Vector in row order. paint follows row order; the other walks follow the Hashtable's order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 控件组,本类解析控件配置说明文件
 */
public final class ElementGroup
		extends Widget {
	private Hashtable childrenByName;
	private Vector childList;
	private byte[] typeCounts;
	public boolean loaded;

	public final void paint(Graphics g)// 绘制容器内所有控件
	{
		if (!selected) return;

		for (int i = 0; i < childList.size(); i++) {
					UiElement ite = null;
					ite = (UiElement) childList.elementAt(i);
					ite.paint(g);
		}
	}

	public final void advance(int deltaTime) {
		Enumeration children = childrenByName.elements();
		UiElement element = null;
		while (children.hasMoreElements())// 迭代容器内的所有控件
		{
					element = (UiElement) children.nextElement();
					if (element.selected) element.advance(deltaTime);
		}
	}

	public final void release() {
		Enumeration children = childrenByName.elements();
		UiElement element = null;
		while (children.hasMoreElements())// 迭代释放容器内的控件
		{
					element = (UiElement) children.nextElement();
					element.release();
		}

		childrenByName.clear();
		childrenByName = null;

		childList.removeAllElements();
		childList = null;

		super.release();
	}

	public final boolean setup(short[][] data, short aFatherWidth, short aFatherHeight) {

		childrenByName = new Hashtable();
		childList = new Vector();
		// One byte counter for each type 0 to 4, so callers can rebuild names as prefix plus 0 up
		// to the count.
		typeCounts = new byte[5];

		super.setWidth(aFatherWidth);
		super.setHeight(aFatherHeight);

		if (super.parent == null) {
			x = 0;
			y = 0;
		} else {
			x = super.parent.x;
			y = super.parent.y;
		}

		for (int i = 0; i < data.length; i++) {

			// For example, row {3, 1, ...} gives "3", then "bt3" and an AnimatedSprite.
			String name = "" + data[i][0];

			// 将控件按类型给予名称分类
			short type = data[i][1];
			if (type >= 0 && type < typeCounts.length) typeCounts[type]++;

			UiElement element = null;

			switch (type) {
				case 0:// 基本控件
					name = "st" + name;
					element = new UiElement();
					break;
				case 1:// 动画按钮
					name = "bt" + name;
					element = new AnimatedSprite();
					break;
				case 2:// 文本窗口
					name = "ta" + name;
					element = new TextPanel();
					break;
				case 3:// Gauge控件
					name = "gu" + name;
					element = new Gauge();
					break;
				case 4:// 滚动条
					name = "sb" + name;
					element = new FrameStrip();
					break;
				default:
					// Rows added before the unknown type stay in the group.
					setError(null, "不可识别的控件类型！！");
					return false;
			}
			// addChild sets parent first, because UiElement.setup places the element from the
			// parent's x and y.
			addChild(name, element);
			// The whole row is passed on; UiElement.setup reads column 1 again as its start flag
			// and column 2 as its own draw type.
			element.setup(data[i]);
		}

		// The group stays hidden, and paint draws nothing, until a caller sets selected.
		selected = false;

		return true;
	}

	/**
	 * 往分组中加入控件
	 * @param name String
	 * @param aElement element
	 */
	private void addChild(String name, UiElement aElement) {
		aElement.parent = this;// 该语句可以保持每个分组下的控件都知道归属于哪个分组

		// A repeated name replaces the map entry, but the Vector keeps both, so paint draws both
		// while advance and release reach only the newer one.
		childrenByName.put(name, aElement);
		childList.addElement(aElement);
	}

	public final UiElement getChild(String name)
	{
		Object child = childrenByName.get(name);
		if (child != null) return (UiElement) child;
		return null;
	}

	/**
	 * 直接显示所有控件
	 */
	public final void showAll() {
		Enumeration children = childrenByName.elements();
		UiElement element = null;
		while (children.hasMoreElements())// 迭代容器内的所有控件
		{
					element = (UiElement) children.nextElement();
					element.selected = true;
		}
	}

	/**
	 * Restarts the frame animation of every control, as screens do when they close.
	 */
	public final void resetFrame() {
		Enumeration children = childrenByName.elements();
		while (children.hasMoreElements()) {
			((UiElement) children.nextElement()).resetFrame();
		}
	}

	public final byte getTypeCount(int type) {
		// A type outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return typeCounts[type];
	}
}
