/*
 * Draws one configurable control, chosen by its type: text, a tiled or digit-strip image, a
 * coloured rectangle, image or shape plus text, or a container that shows one of up to three
 * ElementGroups at a time. setup reads a short[] row, sets the anchor and offsets first, and then
 * calls setWidth and setHeight, which work out x and y from the parent's box. So parent must be
 * set before setup. advance counts elapsed time and moves frameIndex on every frameInterval,
 * either through frameIds (image types) or through children (type 5). For shape types frameIds is
 * reused to hold the RGB values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiElement extends Widget {

	/**
	 * 动画播放模式
	 */
	public static byte MODE_LOOP = 0;// 循环
	public static byte MODE_RESTART = 1;
	public static byte MODE_HOLD = 2;// 播放到末帧后停留
	public static byte MODE_REVERSE = 3;

	/**
	 * advance checks only MODE_HOLD; any other mode wraps back to frame 0 after the last frame.
	 */
	public byte playMode;// 播放方式
	public int frameTimer;// 当前帧计时器
	/**
	 * setup sets this to 300, in the same units as advance's elapsed time.
	 */
	public int frameInterval;// 帧时间间隔
	public byte animFlag;

	/**
	 * Holds up to three image ids for types 1 and 3, where -1 ends the sequence, and the red,
	 * green and blue values for types 2 and 4.
	 */
	public short[] frameIds;// 图片帧的图片ID
	/**
	 * Indexes frameIds for image types and children for type 5.
	 */
	public byte frameIndex;// 当前帧的标识

	public String text;

	public int color;// 文字绘制的颜色
	public Image image;// 绘制的图片

	/**
	 * Read from column 1; advance steps frames only while it is 0.
	 */
	private byte startFlag;// 为0时播放帧动画
	public byte type;// 控件类型

	public byte align;// 对齐方式（图片时为变换，图形时为种类）
	/**
	 * Combines one horizontal and one vertical Graphics anchor constant.
	 */
	private int anchorFlags;

	private short offsetX;// 此控件X坐标相对父控件的偏移值
	private short offsetY;// 此控件Y坐标相对父控件的偏移值
	public short textX;// 字体X坐标
	public short textY;// 字体Y坐标
	public short regionX;// 图片绘制源起始X像素坐标
	public short regionY;// 图片绘制源起始Y像素坐标

	/**
	 * The characters that label mode draws, one cell each.
	 */
	private String content;

	private byte kind;// 0: 普通图片绘制，1: label数字绘制

	/**
	 * Used only by type 5: three slots, where null marks a slot with no group.
	 */
	private ElementGroup[] children;

	/**
	 * A type outside 0 to 5 draws nothing.
	 */
	public final void paint(Graphics g) {
		if (!super.selected) return;

		// 通过控件类型的判断,直接调用控件自身的绘制方法
		switch (type) {
		case 0:
			paintText(g);
			break;

		case 1:
			paintImage(g);
			break;

		case 2:
			paintShape(g);
			break;

		case 3:
			paintImage(g);
			paintText(g);
			break;

		case 4:
			paintShape(g);
			paintText(g);
			break;

		case 5:
			paintChildren(g);
			break;
		}
	}

	public void advance(int timeElapsed) {
		if (!super.selected) return;
		switch (type) {
			// 分开处理不同类型的控件
			case 0://文本控件
				return;
			case 1://带图片动画的按钮
			case 3://带图片的文字按钮
				// frameIds[1] == -1 means a single frame, so nothing animates. With {10, 11, -1},
				// frame 1 shows after one interval; the next step hits -1 and goes back to 0, or
				// stays on 1 under MODE_HOLD.
				if (startFlag == 0 && frameIds[1] != -1) {
					frameTimer += timeElapsed;// 累计帧时间
					if (frameTimer >= frameInterval) {// 到达帧间隔,进入下一帧
						frameTimer = 0;

						frameIndex++;
						if (frameIndex >= frameIds.length || frameIds[frameIndex] == -1) {// 片序索引越界或者碰到片序索引结束标志，重置
							// Under MODE_HOLD the index steps back to the last valid frame, which
							// is set again each interval.
							if (playMode == MODE_HOLD) frameIndex--;
							else frameIndex = 0;
						}
						// setImage also sets kind back to 0, so advancing ends label mode.
						setImage(frameIds[frameIndex]);// 获取下一帧图片
					}
				}
				break;

			case 4://带图形的文字按钮
				return;

			case 5:// 图片过渡动画组件
				// Here advancing only moves frameIndex; paintChildren then draws
				// children[frameIndex].
				if (startFlag == 0 && children[1] != null) {
					frameTimer += timeElapsed;// 累计帧时间
					if (frameTimer >= frameInterval) {// 到达帧间隔,进入下一帧
						frameTimer = 0;

						frameIndex++;
						if (frameIndex >= children.length || children[frameIndex] == null) {// 片序索引越界或者碰到片序索引结束标志，重置
							if (playMode == MODE_HOLD) frameIndex--;
							else frameIndex = 0;
						}
					} else break;
				}
				break;
		}
	}

	/**
	 * children and content are kept.
	 */
	public void release() {
		text = null;
		image = null;
		frameIds = null;
	}

	/**
	 * Row layout: [1] start flag, [2] type, [3] and [4] anchor codes, [5] and [6] offsets, [7] and
	 * [8] size, [9] align, [10] text id, [11] to [13] frame ids, RGB values or group ids. The
	 * control is always made visible.
	 */
	public boolean setup(short[] data) {

		super.selected = true;
		frameInterval = 300;

		startFlag = (byte) data[1];
		type = (byte) data[2];// 纪录是何类型组件
		// The anchors and offsets must be set before setWidth and setHeight, which read them to
		// place x and y.
		anchorFlags = horizontalAnchor(data[3])// 横坐标参照系
				| verticalAnchor(data[4]);// 纵坐标参照系
		offsetX = data[5];// 横坐标偏移
		offsetY = data[6];// 纵坐标偏移

		setWidth(data[7]);
		setHeight(data[8]);

		align = (byte) data[9];// 对齐策略

		// Allocated for every type, so paintShape's null check passes even for text controls.
		frameIds = new short[3]; // 初始化3元素短整形数组
		switch (type) {
			case 0:// 文字按钮
				setText(getString(data[10]));
				break;
			case 1:// 图片按钮
				frameIds[0] = data[11];
				frameIds[1] = data[12];
				frameIds[2] = data[13];
				frameIndex = (byte) 0;// 清零当前动画帧标识
				setImage(frameIds[frameIndex]);
				break;
			case 2:// 画矩形的图形按钮
				setColor(data[11], data[12], data[13]);
				break;
			case 3:// 带图片的文字按钮
				frameIds[0] = data[11];
				frameIds[1] = data[12];
				frameIds[2] = data[13];
				frameIndex = (byte) 0;
				setImage(frameIds[frameIndex]);

				// Text comes after size and position, because setText centres it using x, y, width
				// and height.
				setText(getString(data[10]));
				break;
			case 4:// 带图形的文字按钮
				setColor(data[11], data[12], data[13]);
				setText(getString(data[10]));
				break;
			case 5:// 图片过渡动画组件

				// 最大3帧
				children = new ElementGroup[3];//合法索引值为0~2

				String temp;
				for (int i = 0; i < children.length; i++)//创建帧序列组分组,并将合法的成员动画序列分组挂接在帧序列组中
					if (data[11 + i] != -1) {
						// Each group id that is not -1 names a config "g" + id; for example, 7
						// gives "g7".
						temp = "g" + data[11 + i];

						// With align 0 a group is shared through the SpriteCache, so several
						// containers can point at one instance.
						if (align == 0)// 先从管理器缓存中取分组
							children[i] = SpriteCache.getInstance().getSprite(temp);

						if (children[i] == null) {
							// 从文件中动态地获取元素配置
							children[i] = new ElementGroup();// 下一级控件组
							DataLoader temp2 = DataLoader.getInstance();
							// If loading fails, setup is not called on the new group and this code
							// never selects it.
							if (temp2.load(resourcePaths[5] + temp, "2d")) {// 得到配置文件数据
								short[][] data2 = temp2.twoD;

								((Widget) children[i]).parent = this;
								if (children[i].setup(data2, super.width, super.height)) ((Widget) children[i]).selected = true;

								temp2.reset();
							}
							// The new group is cached even when loading failed.
							if (align == 0)// 登记到管理器缓存
								SpriteCache.getInstance().putSprite(temp, children[i]);
						}
					}
				break;
			default:// 未知控件类型
				// An unknown type returns false after position and size are already applied.
				return false;
		}

		return true;
	}

	/**
	 * Only the counters are reset; the shown image changes on the next frame step.
	 */
	public void resetFrame() {
		frameTimer = 0;
		frameIndex = 0;
	}

	/**
	 * Valid for type 5 only, with an index of 0 to 2; slots without a group return null.
	 */
	public final ElementGroup getChild(int i) {
		return children[i];
	}

	public final void setAlign(short a) {
		align = (byte) a;
	}

	/**
	 * 设置文本并按对齐方式计算文字坐标
	 * @param aText String
	 */
	public void setText(String aText) {
		text = aText;

		// Centres vertically: with y 20, height 30 and a font height of 14, textY is 20 + 8 = 28.
		textY = (short) (y + ((super.height - getFont().getHeight()) >> 1));

		// Every type but 0 centres horizontally; type 0 uses align 0 for left, 1 for centre and
		// anything else for right.
		if (type != 0 || align == 1)
			textX = (short) (x + ((super.width - getFont().stringWidth(text)) >> 1));
		else if (align == 0) textX = x;
		else textX = (short) (x + super.width - getFont().stringWidth(text));
	}

	public final void updateText(String txt) {
		// The same text only restarts the animation; new text also sets MODE_RESTART and moves the
		// text again.
		if (txt.equals(text)) {
			resetFrame();
			return;
		}
		playMode = MODE_RESTART;
		setText(txt);
	}

	public final void setImage(int resId) {
		// kind 为0时为通常绘制，为1时采用label绘制
		kind = 0;
		image = null;
		image = SpriteCache.getInstance().getImage(resId);
	}

	/**
	 * Sets the image directly, for example null to blank a cell, and leaves label mode.
	 */
	public final void setImage(Image img) {
		kind = 0;
		image = img;
	}

	public void setFrame(int index, int id) {
		frameIds[index] = (short) id;
		// The current frame is redrawn at once, so a change to any other index shows only when
		// advance reaches it.
		setImage(frameIds[frameIndex]);
	}

	public final void setLabel(int imageId, String aText, int aWidth, int aHeight) {
		kind = 1;
		image = null;
		image = SpriteCache.getInstance().getImage(imageId);
		content = aText;
		// Width and height become the size of one glyph cell, and these setters also move x and y
		// again by the anchors.
		setWidth((short) aWidth);
		setHeight((short) aHeight);
	}

	// 设置图形颜色的RGB分量
	public final void setColor(short col, short col2, short col3) {
		frameIds[0] = col;
		frameIds[1] = col2;
		frameIds[2] = col3;
	}

	public final void setRegionOrigin(int idx, int idy) {
		regionX = (short) idx;
		regionY = (short) idy;
		// Setting the source origin also makes the control visible.
		super.selected = true;
	}

	/**
	 * 以兼容锚点调整坐标
	 * @param aWidth short
	 */
	public final void setWidth(short aWidth) {
		super.setWidth(aWidth);
		// Moves x again within the parent: with parent x 0 and width 240, width 100, HCENTER and
		// offset 10, x = 0 + 70 + 10 = 80. Before setup anchorFlags is 0, so x stays as it is.
		if ((anchorFlags & Graphics.LEFT) != 0) {
			x = (short) (((Widget) super.parent).x + offsetX);
			return;
		} else if ((anchorFlags & Graphics.HCENTER) != 0) {
			x = (short) (((Widget) super.parent).x + ((((Widget) super.parent).width - super.width) >> 1) + offsetX);
			return;
		} else if ((anchorFlags & Graphics.RIGHT) != 0) {
			x = (short) (((Widget) super.parent).x + (((Widget) super.parent).width - super.width) + offsetX);
			return;
		}
	}

	public final void setHeight(short aHeight) {
		super.setHeight(aHeight);
		// With BOTTOM, parent y 0 and height 320, a height of 20 and offset -4 give y = 300 - 4 =
		// 296.
		if ((anchorFlags & Graphics.TOP) != 0) {
			y = (short) (super.parent.y + offsetY);
			return;
		} else if ((anchorFlags & Graphics.VCENTER) != 0) {
			y = (short) (super.parent.y + ((((Widget) super.parent).height - super.height) >> 1) + offsetY);
			return;
		} else if ((anchorFlags & Graphics.BOTTOM) != 0) {
			y = (short) (super.parent.y + (((Widget) super.parent).height - super.height) + offsetY);
			return;
		}
	}

	public final void setX(short aX) {
		// 容器控件需同时平移其子控件的坐标及文字坐标
		if (type == 5) {
			int valX = (int) (aX - this.x);
			int i, c;

			for (i = 0; i < children.length; i++) {
				if (children[i] == null) continue;

				for (c = 0; c < children[i].getTypeCount(0); c++) // 偏移文本框
				{
					((UiElement) children[i].getChild("st" + c)).x += valX;
					children[i].getChild("st" + c).textX += valX;
				}
				for (c = 0; c < children[i].getTypeCount(1); c++) // 偏移动画按钮
				{
					((UiElement) children[i].getChild("bt" + c)).x += valX;
					children[i].getChild("bt" + c).textX += valX;
				}
				for (c = 0; c < children[i].getTypeCount(2); c++) // 偏移文本面板
				{
					((UiElement) children[i].getChild("ta" + c)).x += valX;
				}
				for (c = 0; c < children[i].getTypeCount(3); c++) // 偏移Gauge
				{
					((UiElement) children[i].getChild("gu" + c)).x += valX;
				}
				for (c = 0; c < children[i].getTypeCount(4); c++) // 偏移滚动条
				{
					((UiElement) children[i].getChild("sb" + c)).x += valX;
				}
			}
		}
		// This control's own textX is not moved.
		this.x = aX;
	}

	public final void setY(short aY) {
		if (type == 5) {
			int valY = (int) (aY - this.y);
			int i, c;

			for (i = 0; i < children.length; i++) {
				if (children[i] == null) continue;

				for (c = 0; c < children[i].getTypeCount(0); c++) // 偏移文本框
				{
					children[i].getChild("st" + c).y += valY;
					children[i].getChild("st" + c).textY += valY;
				}
				for (c = 0; c < children[i].getTypeCount(1); c++) // 偏移动画按钮
				{
					children[i].getChild("bt" + c).y += valY;
					children[i].getChild("bt" + c).textY += valY;
				}
				for (c = 0; c < children[i].getTypeCount(2); c++) // 偏移文本面板
				{
					children[i].getChild("ta" + c).y += valY;
				}
				for (c = 0; c < children[i].getTypeCount(3); c++) // 偏移Gauge
				{
					children[i].getChild("gu" + c).y += valY;
				}
				for (c = 0; c < children[i].getTypeCount(4); c++) // 偏移滚动条
				{
					children[i].getChild("sb" + c).y += valY;
				}
			}
		}
		// As in setX, this control's own textY is left unchanged.
		this.y = aY;
	}

	/**
	 * 绘制文本到屏幕上
	 * @param g Graphics
	 */
	public void paintText(Graphics g) {
		// The colour is set even when text is null.
		g.setColor(color);
		// TOP|LEFT because setText has already worked out the alignment in textX and textY.
		if (text != null) g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 绘制图片到屏幕上
	 * @param g Graphics
	 */
	public void paintImage(Graphics g) {
		int i;
		int imageWidth;
		int imageHeight;

		if (kind == 0) {
			if (image != null) {// 画动态图形
				int rows;
				int cols;

				// Transforms 0 to 3 keep the image upright; 4 and above turn it 90 degrees, so the
				// image's width and height trade places against the control's size.
				if (align < 4) {// 未旋转
					imageWidth = (super.width > image.getWidth()) ? image.getWidth() : super.width;
					imageHeight = (super.height > image.getHeight()) ? image.getHeight() : super.height;

					// The image is tiled in whole copies: a 100×40 control with a 32×32 image
					// gives 1 row and 3 columns at x, x+32 and x+64, and the rest stays blank. A
					// zero width or height makes a divisor zero.
					rows = super.height / imageHeight;
					cols = super.width / imageWidth;
				} else {// 旋转
					imageHeight = (super.width > image.getHeight()) ? image.getHeight() : super.width;
					imageWidth = (super.height > image.getWidth()) ? image.getWidth() : super.height;

					rows = super.height / imageWidth;
					cols = super.width / imageHeight;
				}

				// The tile is cut down so that the source region starting at regionX, regionY
				// stays inside the image.
				if (imageWidth + regionX > image.getWidth()) imageWidth = image.getWidth() - regionX;
				if (imageHeight + regionY > image.getHeight()) imageHeight = image.getHeight() - regionY;

				for (int j = 0; j < rows; j++)
					for (int k = 0; k < cols; k++)
						g.drawRegion(image, regionX, regionY, imageWidth, imageHeight, align, x + (k * (align < 4 ? imageWidth : imageHeight)), y + (j * (align < 4 ? imageHeight : imageWidth)),
								Graphics.TOP | Graphics.LEFT);
			}
		} else if (kind == 1) {// 使用label绘制机制
			// The image is a strip of cells, each the control's width by its height. Each
			// character picks one cell, and anchors other than LEFT and RIGHT draw nothing.
			if ((anchorFlags & Graphics.LEFT) != 0) {
				// 控件采用左锚点坐标,
				// 从左向右绘制
				for (i = 0; i < content.length(); i++)
					switch (content.charAt(i)) {
						// Digits 0 to 9 use cells 0 to 9; for example, '3' with a width of 8 takes
						// source x 24, and the glyph at position i sits at x + i × 8.
						case '0':
							g.drawRegion(image, 0 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
									Graphics.TOP | Graphics.LEFT);
							break;
						case '1':
							g.drawRegion(image, 1 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
									Graphics.TOP | Graphics.LEFT);
							break;
						case '2':
							g.drawRegion(image, 2 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
									Graphics.TOP | Graphics.LEFT);
							break;
						case '3':
							g.drawRegion(image, 3 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
									Graphics.TOP | Graphics.LEFT);
							break;
						case '4':
							g.drawRegion(image, 4 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
									Graphics.TOP | Graphics.LEFT);
							break;
						case '5':
							g.drawRegion(image, 5 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
									Graphics.TOP | Graphics.LEFT);
							break;
						case '6':
							g.drawRegion(image, 6 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
									Graphics.TOP | Graphics.LEFT);
							break;
						case '7':
							g.drawRegion(image, 7 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
										Graphics.TOP | Graphics.LEFT);
							break;
						case '8':
							g.drawRegion(image, 8 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
											Graphics.TOP | Graphics.LEFT);
							break;
						case '9':
							g.drawRegion(image, 9 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
											Graphics.TOP | Graphics.LEFT);
							break;
						case '.':
						case '\'':
							g.drawRegion(image, 10 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
								Graphics.TOP | Graphics.LEFT);
							break;
						case '/':
						case '"':
								g.drawRegion(image, 11 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
									Graphics.TOP | Graphics.LEFT);
							break;
						// Any other character uses cell 12, and an exception from drawing it is
						// ignored.
						default:
							try {
								g.drawRegion(image, 12 * super.width, 0, super.width, super.height, 0, x + i * super.width, y,
											Graphics.TOP | Graphics.LEFT);
							} catch (Exception e) {}
					}
			} else if ((anchorFlags & Graphics.RIGHT) != 0) {
				// 控件采用右锚点坐标,
				// 从右向左绘制
				for (i = content.length() - 1; i >= 0; i--)
					switch (content.charAt(i)) {
						// Drawn from the last character backwards, so x is the left edge of the
						// rightmost glyph: "42" with a width of 8 puts '2' at x and '4' at x − 8.
						case '0':
							g.drawRegion(image, 0 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '1':
							g.drawRegion(image, 1 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '2':
							g.drawRegion(image, 2 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '3':
							g.drawRegion(image, 3 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '4':
							g.drawRegion(image, 4 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '5':
							g.drawRegion(image, 5 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '6':
							g.drawRegion(image, 6 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '7':
							g.drawRegion(image, 7 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '8':
							g.drawRegion(image, 8 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '9':
							g.drawRegion(image, 9 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						case '.':
						case '\'':
							g.drawRegion(image, 10 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
								break;
						case '/':
						case '"':
							g.drawRegion(image, 11 * super.width, 0, super.width, super.height, 0,
									x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							break;
						default:
							try {
								g.drawRegion(image, 12 * super.width, 0, super.width, super.height, 0,
										x - (content.length() - 1 - i) * super.width, y, Graphics.TOP | Graphics.LEFT);
							} catch (Exception e) {}
					}
			}
		}
	}

	/**
	 * 绘制几何图形到屏幕上
	 * @param g Graphics
	 */
	public void paintShape(Graphics g) {
		if (frameIds != null) {
			// align chooses the shape: 0 a filled rectangle, 1 a filled rectangle with rounded
			// corners (arc 5), 2 an outline, 3 a rounded outline; other values draw nothing.
			g.setColor(frameIds[0], frameIds[1], frameIds[2]);

			if (align == 0) g.fillRect(x, y, super.width, super.height);
			else
			if (align == 1) g.fillRoundRect(x, y, super.width, super.height, 5, 5);
			else
			if (align == 2) g.drawRect(x, y, super.width, super.height);
			else
			if (align == 3) g.drawRoundRect(x, y, super.width, super.height, 5, 5);
		}
	}

	/**
	 * 绘制容器控件
	 * @param g Graphics
	 */
	public final void paintChildren(Graphics g) {
		// Shows only the group at the current frame; resetFrame goes back to group 0.
		if (children[frameIndex] != null)
			children[frameIndex].paint(g);
	}

	/**
	 * 对转义字符等进行过滤筛选，返回安全的文本长度
	 * @param text String
	 * @param len short
	 * @return int
	 */
	public final int fitChars(String text, short len) {
		// Counts how many leading characters fit within len pixels by measureWidth, growing one
		// character at a time. It stops early just after a backslash or "%c", with that character
		// included: "ab\\c" returns 3. Empty text, or a first character wider than len, returns 0.
		int fitlen = 1;
		String str = null;
		while (fitlen <= text.length()) {
			str = text.substring(0, fitlen);
			if (str.endsWith("\\")) return fitlen;
			else if (str.endsWith("%c")) return fitlen;
			else if (measureWidth(str) > len) return (fitlen - 1);
			fitlen++;
		}
		return (fitlen - 1);
	}

	/**
	 * Font width minus the markup: each backslash, and each "%c" pair together with its six hex
	 * digits, or with one character if those are not hex. For example, "%cFF0000red%c" measures as
	 * "red".
	 */
	public static short measureWidth(String aText) {
		short result = 0;
		int position;
		result = (short) getFont().stringWidth(aText);
		for (position = aText.indexOf('\\', 0); position != -1; position = aText.indexOf('\\', position + 1))
			result = (short)(result - getFont().stringWidth("\\"));
		position = aText.indexOf("%c", 0);
		int position2 = 0;
		String SBuffer = "";
		String CBuffer = "";
		while (position != -1) {
			result = (short)(result - getFont().stringWidth("%c"));
			// With fewer than eight characters from the marker, SBuffer is empty, parsing fails
			// and one character is removed instead.
			SBuffer = (position + 8 <= aText.length()) ? aText.substring(position + 2, position + 8) : "";

			try {
				Integer.parseInt(SBuffer, 16);
				result -= getFont().stringWidth(SBuffer);
			} catch (NumberFormatException e) {
				CBuffer = aText.substring(position + 2, position + 3);
				result -= getFont().stringWidth(CBuffer);
			}

			position2 = aText.indexOf("%c", position + 2);
			// Without a closing "%c", the error is reported and the rest of the text is not
			// scanned.
			if (position2 == -1) {
				setError(null, "Can not find the '%c' to close the script!!");
				break;
			}
			result = (short)(result - getFont().stringWidth("%c"));
			position = aText.indexOf("%c", position2 + 2);
		}
		return result;
	}

	/**
	 * Codes 0, 1 and 2 give left, centre and right; any other value counts as left.
	 */
	private static int horizontalAnchor(int a) {
		switch (a) {
				case 0:
					return Graphics.LEFT;
				case 1:
					return Graphics.HCENTER;
				case 2:
					return Graphics.RIGHT;
				default:
					return Graphics.LEFT;
		}
	}

	/**
	 * Codes 0, 1 and 2 give top, vertical centre and bottom; any other value counts as top.
	 */
	private static int verticalAnchor(int a) {
		switch (a) {
				case 0:
					return Graphics.TOP;
				case 1:
					return Graphics.VCENTER;
				case 2:
					return Graphics.BOTTOM;
				default:
					return Graphics.TOP;
		}
	}
}
