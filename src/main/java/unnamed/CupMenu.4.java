package unnamed;

public final class CupMenu extends GameCanvas {
	public static short[] categoryCodes = { 50, 52, 49 };
	private short[] itemIds;
	private byte selectedIndex;
	private int scrollOffset = 0;
	private short[] carStats;
	public short[] coverIds = null;
	private byte visibleRows = 6;
	private boolean actionPending;
	private short[][] cupTable;
	private byte cupRow;
	private byte sceneState;
	public byte mode;
	private byte pageState;
	private byte pendingState;
	public int actionLock = 0;
	private byte maxIndex = 19;
	private boolean alertShown;

	private void showSmsInfo() {
		if (isKeyDown(4100) ) {
			if (selectedIndex > 0) {
				selectedIndex--;
				if (selectedIndex < scrollOffset) {
					scrollOffset--;
				}
			}
			short[][] sprites = RaceGame.getInstance().toolSprites;
			int[] colors = new int[] { 13746341, 11700304, 14576136, 16432640, 16773376 };
			UiNode panel = findWidget("smsinf");
			for (int row = 0; row < 3; ++row) {
				panel.findChild(new StringBuffer().append("st").append(row + 4).toString()).setMetric(0, sprites[carStats[scrollOffset + row]][8]);
				((ImageNode) panel.findChild(new StringBuffer().append("bt").append(row).toString())).setTint(14, 14, 14);
				if (cupTable[cupRow][3] == 4) {
					((ImageNode) panel.findChild(new StringBuffer().append("bt").append(row).toString())).fillColor = colors[sprites[carStats[scrollOffset + row]][4] - 5];
					panel.findChild(new StringBuffer().append("bt").append(row).toString()).textColor = colors[sprites[carStats[scrollOffset + row]][4] - 5];
				}
				else if (cupTable[cupRow][3] == 5) {
					((ImageNode) panel.findChild(new StringBuffer().append("bt").append(row).toString())).fillColor = colors[4];
					panel.findChild(new StringBuffer().append("bt").append(row).toString()).textColor = colors[4];

				}
				panel.findChild(new StringBuffer().append("bt").append(row).toString()).findChild(getText(sprites[carStats[scrollOffset + row]][1]));
			}
			String info = null;
			String stats;
			if (cupTable[cupRow][3] == 4) {
				panel.findChild("ta0").textColor = colors[sprites[carStats[selectedIndex]][4] - 5];
				info = new StringBuffer().append(getText(sprites[carStats[selectedIndex]][1])).append("%cg")
					.append(formatLabel(85, getText(17 + sprites[carStats[selectedIndex]][2]))).append("%c")
					.append("\\").append(formatCount(86, sprites[carStats[selectedIndex]][4] - 4)).toString();
			}
			else if (cupTable[cupRow][3] == 5) {
				panel.findChild("ta0").textColor = colors[4];

				stats = null;

				switch (sprites[carStats[selectedIndex]][3]) {
					case 1 -> stats = new StringBuffer().append("%cg").append(formatCount( 83, sprites[carStats[selectedIndex]][7]))
							.append("%c\\%cg").append(formatCount( 81, sprites[carStats[selectedIndex]][6])).append("%c").toString();
					case 2 -> stats = new StringBuffer().append("%cg").append(formatCount(82, sprites[carStats[selectedIndex]][7]))
							.append("%c\\%cg").append(formatCount(81, sprites[carStats[selectedIndex]][6])).append("%c").toString();
					case 3 -> stats = new StringBuffer().append("%cg").append(formatCount(84, sprites[carStats[selectedIndex]][7]))
							.append("%c\\%cg").append(formatCount(87, sprites[carStats[selectedIndex]][6])).append("%c").toString();
					default -> {}
				}

				info = new StringBuffer().append(getText(sprites[carStats[selectedIndex]][1])).append("%cg")
					.append(formatLabel(85, getText(17 + sprites[carStats[selectedIndex]][2]))).append("%c")
					.append("\\").append(stats).toString();
			}

			panel.findChild("ta0").findChild(info);
			((FrameStrip) findWidget("g21").findChild("sb0")).index = selectedIndex;
			setValue("smsinf", selectedIndex -  scrollOffset);
		}
		else {
			if (isKeyDown(8448)) {
				if (selectedIndex < carStats.length - 1) {
					selectedIndex++;
					if (selectedIndex - scrollOffset >= 3) {
						scrollOffset++;
					}
				}

				short[][] sprites = RaceGame.getInstance().toolSprites;
				int[] colors = new int[] { 13746341, 11700304, 14576136, 16432640, 16773376 };
				UiNode panel = findWidget("smsinf");
				for (int row = 0; row < 3; ++row) {
					panel.findChild(new StringBuffer().append("st").append(row + 4).toString()).setMetric(0, sprites[carStats[scrollOffset + row]][8]);
					((ImageNode) panel.findChild(new StringBuffer().append("bt").append(row).toString())).setTint(14, 14, 14);
					if (cupTable[cupRow][3] == 4) {
						((ImageNode) panel.findChild(new StringBuffer().append("bt").append(row).toString())).fillColor = colors[sprites[carStats[
										 scrollOffset + row]][4] - 5];
						panel.findChild(new StringBuffer().append("bt").append(row).toString()).textColor = colors[sprites[carStats[scrollOffset + row]][4] - 5];
					}
					else if (cupTable[cupRow][3] == 5) {
						((ImageNode) panel.findChild(new StringBuffer().append("bt").append(row).toString())).fillColor = colors[4];
						panel.findChild(new StringBuffer().append("bt").append(row).toString()).textColor = colors[4];

					}

					panel.findChild(new StringBuffer().append("bt").append(row).toString()).findChild(getText(sprites[carStats[scrollOffset + row]][1]));
				}

				String info = null;
				String stats;
				if (cupTable[cupRow][3] == 4) {
					panel.findChild("ta0").textColor = colors[sprites[carStats[selectedIndex]][4] - 5];
					info = new StringBuffer().append(getText(sprites[carStats[selectedIndex]][1])).append("%cg")
						.append(formatLabel(85, getText(17 + sprites[carStats[selectedIndex]][2]))).append("%c")
						.append("\\").append(formatCount(86, sprites[carStats[selectedIndex]][4] - 4)).toString();
				}
				else if (cupTable[cupRow][3] == 5) {
					panel.findChild("ta0").textColor = colors[4];

					stats = null;

					switch (sprites[carStats[selectedIndex]][3]) {
						case 1 -> stats = new StringBuffer().append("%cg").append(formatCount( 83, sprites[carStats[selectedIndex]][7]))
								.append("%c\\%cg").append(formatCount(81, sprites[carStats[selectedIndex]][6])).append("%c").toString();
						case 2 -> stats = new StringBuffer().append("%cg").append(formatCount(82, sprites[carStats[selectedIndex]][7]))
								.append("%c\\%cg").append(formatCount(81, sprites[carStats[selectedIndex]][6])).append("%c").toString();
						case 3 -> {
							stats = new StringBuffer().append("%cg").append(formatCount( 84, sprites[carStats[selectedIndex]][7]))
									.append("%c\\%cg").append(formatCount( 87, sprites[carStats[selectedIndex]][6])).append("%c").toString();
						}
						default -> {}
					}

					info = new StringBuffer().append(getText(sprites[carStats[selectedIndex]][1])).append("%cg")
						.append(formatLabel(85, getText(17 + sprites[carStats[selectedIndex]][2]))).append("%c")
						.append("\\").append(stats).toString();
				}

				panel.findChild("ta0").findChild(info);
				((FrameStrip) findWidget("g21").findChild("sb0")).index = (byte) selectedIndex;
				setValue("smsinf", selectedIndex - scrollOffset);
			}
		}
	}

	private void onKeyPressed(int key) {
		if (isKeyDown(1) && (sceneState == 1 || !findWidget("mb").visible && selectedIndex >= 5 && selectedIndex <= 18) && actionLock == 0) {
			toggleSmsInfo();
		}
		if (sceneState == 1) {
			showSmsInfo();
		}
		else {
			if (isKeyDown(16400) && actionLock == 0) {
				if (findWidget("mb").visible) {
					setValue("mb", 0);
				}
				else {
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = 19;
					}
					UiNode toolPanel;
					String priceText;
					if (selectedIndex >= itemIds.length) {
						(toolPanel = findWidget("tool")).findChild("st28").textColor = 16776960;
						toolPanel.findChild("st30").textColor = 16776960;
						toolPanel.findChild("ta0").textColor = 12423528;
						toolPanel.findChild("st25").visible = false;
						toolPanel.findChild("st26").visible = false;
						toolPanel.findChild("st27").visible = false;
						toolPanel.findChild("st29").visible = false;
						toolPanel.findChild("ta0").visible = true;

						if (selectedIndex < cupTable.length && selectedIndex != 4 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium()) && selectedIndex != 3){

							priceText = null;

							if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
								priceText = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
							} else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5){
								priceText = getText(cupTable[selectedIndex][2]);
							}

							toolPanel.findChild("st28").findChild(formatLabel(cupTable[selectedIndex][1], priceText));

							if (selectedIndex < 12 && selectedIndex > 4){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.findChild("st30").findChild("70万");
								}else{
									toolPanel.findChild("st30").findChild("100万");
								}
							}
							else if (selectedIndex > 11){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.findChild("st30").findChild("140万");
								}else{
									toolPanel.findChild("st30").findChild("200万");
								}
							}

							int[] bounds = new int[]{cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
							Object extra = null;

							toolPanel.findChild("ta0").setHint(formatLabel(cupTable[selectedIndex][6], priceText));

							if (selectedIndex >= 5 && selectedIndex <= 18) {
								toolPanel.findChild("st31").visible = true;
							} else {
								toolPanel.findChild("st31").visible = false;
							}
						}else {
							toolPanel.findChild("st28").findChild(getText(0));
							toolPanel.findChild("st30").findChild(getText(0));
							toolPanel.findChild("ta0").setHint(getText(0));
							toolPanel.findChild("st31").visible = false;
						}

					}
					else {
						showToolPanel(itemIds[selectedIndex], (byte) 1);
						findWidget("tool").findChild("st31").visible = false;
					}
					setValue("tool", (int) selectedIndex);
				}
			}
			else {
				String priceText;
				UiNode toolPanel;
				if (isKeyDown(32832) && actionLock == 0) {
					if (findWidget("mb").visible) {
						setValue("mb", 1);
					}
					else {
						selectedIndex++;
						if (selectedIndex == 20) {
							selectedIndex = 0;
						}
						if (selectedIndex >= itemIds.length) {
							(toolPanel = findWidget("tool")).findChild("st28").textColor = 16776960;
							toolPanel.findChild("st30").textColor = 16776960;
							toolPanel.findChild("ta0").textColor = 12423528;
							toolPanel.findChild("st25").visible = false;
							toolPanel.findChild("st26").visible = false;
							toolPanel.findChild("st27").visible = false;
							toolPanel.findChild("st29").visible = false;
							toolPanel.findChild("ta0").visible = true;

							if (selectedIndex < cupTable.length && selectedIndex != 4 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium()) && selectedIndex != 3){

								priceText = null;

								if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
									priceText = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
								} else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5){
									priceText = getText(cupTable[selectedIndex][2]);
								}

								toolPanel.findChild("st28").findChild(formatLabel(cupTable[selectedIndex][1], priceText));

								if (selectedIndex < 12 && selectedIndex > 4){
									if (RaceGame.getInstance().options.isPremium()){
										toolPanel.findChild("st30").findChild("70万");
									}else{
										toolPanel.findChild("st30").findChild("100万");
									}
								}
								else if (selectedIndex > 11){
									if (RaceGame.getInstance().options.isPremium()){
										toolPanel.findChild("st30").findChild("140万");
									}else{
										toolPanel.findChild("st30").findChild("200万");
									}
								}

								int[] bounds = new int[]{cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
								Object extra = null;

								toolPanel.findChild("ta0").setHint(formatLabel(cupTable[selectedIndex][6], priceText));

								if (selectedIndex >= 5 && selectedIndex <= 18) {
									toolPanel.findChild("st31").visible = true;
								} else {
									toolPanel.findChild("st31").visible = false;
								}
							}else {
								toolPanel.findChild("st28").findChild(getText(0));
								toolPanel.findChild("st30").findChild(getText(0));
								toolPanel.findChild("ta0").setHint(getText(0));
								toolPanel.findChild("st31").visible = false;
							}

						}
						else {
							showToolPanel(itemIds[selectedIndex], (byte) 1);
							findWidget("tool").findChild("st31").visible = false;
						}
						setValue("tool", (int) selectedIndex);
					}
				}
				else if (isKeyDown(4100) && !findWidget("mb").visible && actionLock == 0) {
					selectedIndex -= 5;
					if (selectedIndex < 0) {
						selectedIndex += 20;
					}

					if (selectedIndex >= itemIds.length) {
						(toolPanel = findWidget("tool")).findChild("st28").textColor = 16776960;
						toolPanel.findChild("st30").textColor = 16776960;
						toolPanel.findChild("ta0").textColor = 12423528;
						toolPanel.findChild("st25").visible = false;
						toolPanel.findChild("st26").visible = false;
						toolPanel.findChild("st27").visible = false;
						toolPanel.findChild("st29").visible = false;
						toolPanel.findChild("ta0").visible = true;

						if (selectedIndex < cupTable.length && selectedIndex != 4 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium()) && selectedIndex != 3){

							priceText = null;

							if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
								priceText = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
							} else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5){
								priceText = getText(cupTable[selectedIndex][2]);
							}

							toolPanel.findChild("st28").findChild(formatLabel(cupTable[selectedIndex][1], priceText));

							if (selectedIndex < 12 && selectedIndex > 4){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.findChild("st30").findChild("70万");
								}else{
									toolPanel.findChild("st30").findChild("100万");
								}
							}
							else if (selectedIndex > 11){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.findChild("st30").findChild("140万");
								}else{
									toolPanel.findChild("st30").findChild("200万");
								}
							}

							int[] bounds = new int[]{cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
							Object extra = null;

							toolPanel.findChild("ta0").setHint(formatLabel(cupTable[selectedIndex][6], priceText));

							if (selectedIndex >= 5 && selectedIndex <= 18) {
								toolPanel.findChild("st31").visible = true;
							} else {
								toolPanel.findChild("st31").visible = false;
							}
						}else {
							toolPanel.findChild("st28").findChild(getText(0));
							toolPanel.findChild("st30").findChild(getText(0));
							toolPanel.findChild("ta0").setHint(getText(0));
							toolPanel.findChild("st31").visible = false;
						}

					}
					else {
						showToolPanel(itemIds[selectedIndex], (byte) 1);
						findWidget("tool").findChild("st31").visible = false;
					}
					setValue("tool", (int) selectedIndex);
				}
				else if (isKeyDown(8448) && !findWidget("mb").visible && actionLock == 0) {
					selectedIndex += 5;
					if (selectedIndex >= 20) {
						selectedIndex -= 20;
					}
					if (selectedIndex >= itemIds.length) {
						(toolPanel = findWidget("tool")).findChild("st28").textColor = 16776960;
						toolPanel.findChild("st30").textColor = 16776960;
						toolPanel.findChild("ta0").textColor = 12423528;
						toolPanel.findChild("st25").visible = false;
						toolPanel.findChild("st26").visible = false;
						toolPanel.findChild("st27").visible = false;
						toolPanel.findChild("st29").visible = false;
						toolPanel.findChild("ta0").visible = true;

						if (selectedIndex < cupTable.length && selectedIndex != 4 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium()) && selectedIndex != 3){

							priceText = null;

							if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
								priceText = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
							} else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5){
								priceText = getText(cupTable[selectedIndex][2]);
							}

							toolPanel.findChild("st28").findChild(formatLabel(cupTable[selectedIndex][1], priceText));

							if (selectedIndex < 12 && selectedIndex > 4){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.findChild("st30").findChild("70万");
								}else{
									toolPanel.findChild("st30").findChild("100万");
								}
							}
							else if (selectedIndex > 11){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.findChild("st30").findChild("140万");
								}else{
									toolPanel.findChild("st30").findChild("200万");
								}
							}

							int[] bounds = new int[]{cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
							Object extra = null;

							toolPanel.findChild("ta0").setHint(formatLabel(cupTable[selectedIndex][6], priceText));

							if (selectedIndex >= 5 && selectedIndex <= 18) {
								toolPanel.findChild("st31").visible = true;
							} else {
								toolPanel.findChild("st31").visible = false;
							}
						}else {
							toolPanel.findChild("st28").findChild(getText(0));
							toolPanel.findChild("st30").findChild(getText(0));
							toolPanel.findChild("ta0").setHint(getText(0));
							toolPanel.findChild("st31").visible = false;
						}
					}
					else {
						showToolPanel(itemIds[selectedIndex], (byte) 1);
						findWidget("tool").findChild("st31").visible = false;
					}
					setValue("tool", (int) selectedIndex);
				}
				else if (isKeyDown(786432) && actionLock == 0) {
					if (!findWidget("mb").visible) {
						actionLock = 0;
						findWidget("tool").findChild("st7").setMetric(1, -1);
						findWidget("tool").findChild("st7").setMetric(2, -1);
						findWidget("tool").findChild("st7").reset();
						closeTool((byte) 15);
					}
					else {
						resetSelection();
						actionLock = 0;
						if (RaceGame.getInstance().mode == 1 && alertShown) {
							closeTool((byte) 103);
						}
					}
				}
				else if (isKeyDown(196640) && selectedIndex < 19) {
					int price;
					if (findWidget("mb").visible) {
						if (!canAfford()) {
							resetSelection();
							if (RaceGame.getInstance().mode == 1 && alertShown) {
								closeTool((byte) 103);
							}
							return;
						}
						resetSelection();
						// a single item still in its slot, otherwise the whole pack of the cup
						if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
							price = (int) ((float) (RaceGame.getInstance().toolSprites[itemIds[selectedIndex]][9] * 100) * RaceGame.getInstance().options.getMultiplier());
						}
						else if (selectedIndex < 12){
							price = (int) ((float) 1000000 * RaceGame.getInstance().options.getMultiplier());
						}
						else{
							price = (int) ((float) 2000000 * RaceGame.getInstance().options.getMultiplier());
						}

						if (RaceGame.getInstance().options.gold >= price) {
							if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
								if (RaceGame.getInstance().options.addItem(itemIds[selectedIndex])) {
									RaceGame.getInstance().options.addGold(-price);
									setGoldText(RaceGame.getInstance().options.gold);
									itemIds[selectedIndex] = -1;
									(toolPanel = findWidget("tool")).findChild(new StringBuffer().append("st").append(4 + selectedIndex).toString()).setMetric(0, -1);
									showToolPanel(itemIds[selectedIndex], (byte) 1);
									showPrompt(getText(137), (byte) 0);
									actionPending = true;
								}
								else {
									showPrompt(getText(140), (byte) 0);
								}
							}
							else {
								cupId = cupTable[selectedIndex][2];
								int[] levelCaps = new int[]{35, 33, 34, 35, 34, 34, 34};
								if (RaceGame.getInstance().options.level > levelCaps[cupId - 17]) {
									showPrompt(getText(140), (byte) 0);
								}
								else{
									RaceGame.getInstance().options.addGold(-price);
									setGoldText(RaceGame.getInstance().options.gold);
									int k;
									if (selectedIndex < 12) {
										short[][] sprites = RaceGame.getInstance().toolSprites;

										for (k = 0; k < sprites.length; ++k) {
											if (sprites[k][2] + 17 == cupId && sprites[k][3] == 0) {
												RaceGame.getInstance().options.addItem(sprites[k][0]);
											}
										}
										RaceGame.getInstance().options.refresh();
									}
									else {
										short[][] sprites = RaceGame.getInstance().toolSprites;

										for (k = 0; k < sprites.length; ++k) {
											if (sprites[k][2] + 17 == cupId && sprites[k][4] == 0x5) {
												RaceGame.getInstance().options.addItem(sprites[k][0]);
											}
										}
										RaceGame.getInstance().options.refresh();
									}
									showPrompt(getText(137), (byte) 0);
									actionPending = true;
								}
							}
						}
						else {
							if (RaceGame.getInstance().mode == 1) {
								alertShown = true;
							}
							showPrompt(getText(138), (byte) 0);
						}
					}
					else if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
						showPrompt(formatLabel(135, getText(RaceGame.getInstance().toolSprites[itemIds[selectedIndex]][1])), (byte) 1);
					}
					else if (selectedIndex < 12 && selectedIndex > 4){
						showPrompt("是否购买此涂装包？", (byte) 1);
					}else if (selectedIndex > 11) {
						showPrompt("是否购买此零件包？", (byte) 1);
					}
				}
			}
		}
	}


	private void setButtonsEnabled(boolean visible) {
		UiNode group;
		(group = findWidget("g2")).findChild("st1").visible = visible;
		group.findChild("st2").visible = visible;
	}

	private void setStatusValue(int value) {
		findWidget("g2").findChild("st2").setMetric(0, value);
	}

	private void setLevelLabels(int frame) {
		findWidget("g2").findChild("st3").setFrame((short) frame);
		findWidget("g2").findChild("st4").setFrame((short) frame);
	}

	private void setCountText(byte count) {
		findWidget("g2").findChild("st10").drawText(12, new StringBuffer().append("").append(count).toString(), 6, 8);
	}

	private void setGoldText(int gold) {
		findWidget("g2").findChild("st13").drawText(13, new StringBuffer().append("").append(gold).toString(), 6, 8);
	}

	private void setGaugeProgress(int progress, int value) {
		((ProgressBar) findWidget("g2").findChild("gu0")).value = value;
		((ProgressBar) findWidget("g2").findChild("gu0")).setProgress(progress);
	}

	private void setSlotsVisible(boolean visible) {
		UiNode group;
		(group = findWidget("g2")).findChild("st9").visible = visible;
		group.findChild("st10").visible = visible;
		group.findChild("st11").visible = visible;
		group.findChild("st12").visible = visible;
		group.findChild("st13").visible = visible;
		group.findChild("gu0").visible = visible;
	}

	private void setScoreValue(int value) {
		findWidget("g2").findChild("st7").setMetric(0, value);
	}

	private void setPanelEnabled(boolean visible) {
		findWidget("g2").findChild("st5").visible = visible;
		findWidget("g2").findChild("st7").visible = visible;
	}

	private void setRowValue(UiNode row, int value) {
		row.findChild("st1").setMetric(0, value);
	}

	private void showCoverItem() {
		if (RaceGame.getInstance().mode == 1) {
			coverIds = new short[] { 333, 408, 407, 406, 334, 335, 336, 401, 337 };
		}
		else {
			coverIds = new short[] { 333, 334, 335, 336, 401, 337 };
		}

		if (RaceGame.sharedImage == null) {
			RaceGame.sharedImage = SpriteCache.loadImageFile("cover");
		}

		findWidget("cover").findChild("st1").setMetric(0, (int) coverIds[selectedIndex]);
		setActive("cover", true);
	}
}
