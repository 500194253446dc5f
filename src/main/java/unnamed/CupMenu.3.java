package unnamed;

public final class CupMenu extends GameCanvas {
    private byte selectedIndex;
    public byte pendingAction;
    public byte mode;

    private CameraRig camera;
    private byte barStep;
    private byte barMode;
    private Actor menuList;
    private boolean actionPending;
    private byte count;
    private byte colCursor;
    private byte garageIndex;
    private int scrollOffset = 0;
    private int maxCount = 20;
    private int rowCount2 = 5;
    private int colCount = 4;
    private int itemLimit = 24;
    private byte lastCommand;
    private short[] carStats;
    private byte rowCount = 6;
    private short[][] cupTable;
	public static short[] categoryCodes = new short[] {50,52,49};
	private void navigateReady(int keys) {
		short[][] tables = new short[][] { new short[] { 144, 143, 142, 141, 140 }, new short[] { 149, 148, 147, 146, 145 }, new short[] { 169, 168, 173, 167, 14 }, new short[] { 106, 107, 105, 59, 61 } };
		int offset = 0;

		if (isKeyPressed(16400) && !find("mb").visible) {
			--selectedIndex;
			if (selectedIndex < 0) {
				if (RaceGame.getInstance().mode == 1) {
					selectedIndex = (byte) (tables[1].length - 1);
				} else {
					selectedIndex = (byte) (tables[1].length - 2);
				}
			}
			UiNode readyPanel = find("ready");
			readyPanel.find("st10").childAt(0).find("st0").setImage(0, tables[0][selectedIndex]);
			readyPanel.find("st10").childAt(1).find("st0").setImage(0, tables[1][selectedIndex]);
			readyPanel.find("st7").reset();
			readyPanel.find("st10").reset();
			readyPanel.find("st4").setImage(0, tables[2][selectedIndex]);
			readyPanel.find("ta0").showText(getText(tables[3][selectedIndex]));
			if (RaceGame.getInstance().mode == 1) {
				for (offset = 1; offset < 5; ++offset) {
					if (selectedIndex + offset < 5) {
						readyPanel.find("st" + (10 + offset)).setImage(0, tables[0][selectedIndex + offset]);
					} else {
						readyPanel.find("st" + (10 + offset)).setImage(0, tables[0][selectedIndex + offset - 5]);
					}
				}
			} else {
				if (selectedIndex + 1 < 4) {
					readyPanel.find("st11").setImage(0, tables[0][selectedIndex + 1]);
				} else {
					readyPanel.find("st11").setImage(0, tables[0][selectedIndex - 3]);
				}

				if (selectedIndex + 2 < 4) {
					readyPanel.find("st12").setImage(0, tables[0][selectedIndex + 2]);
				} else {
					readyPanel.find("st12").setImage(0, tables[0][selectedIndex - 2]);
				}

				if (selectedIndex - 2 >= 0) {
					readyPanel.find("st13").setImage(0, tables[0][selectedIndex - 2]);
				} else {
					readyPanel.find("st13").setImage(0, tables[0][selectedIndex + 2]);
				}

				if (selectedIndex - 1 >= 0) {
					readyPanel.find("st14").setImage(0, tables[0][selectedIndex - 1]);
				} else {
					readyPanel.find("st14").setImage(0, tables[0][selectedIndex + 3]);
				}
			}
		} else if (isKeyPressed(32832) && !find("mb").visible) {
			++selectedIndex;
			int lastIndex = RaceGame.getInstance().mode == 1 ? tables[1].length - 1 : tables[1].length - 2;
			if (selectedIndex > lastIndex) {
				selectedIndex = 0;
			}
			UiNode readyPanel = find("ready");
			readyPanel.find("st10").childAt(0).find("st0").setImage(0, tables[0][selectedIndex]);
			readyPanel.find("st10").childAt(1).find("st0").setImage(0, tables[1][selectedIndex]);
			readyPanel.find("st7").reset();
			readyPanel.find("st10").reset();
			readyPanel.find("st4").setImage(0, tables[2][selectedIndex]);
			readyPanel.find("ta0").showText(getText(tables[3][selectedIndex]));
			if (RaceGame.getInstance().mode == 1) {
				for (offset = 1; offset < 5; ++offset) {
					if (selectedIndex + offset < 5) {
						readyPanel.find("st" + (10 + offset)).setImage(0, tables[0][selectedIndex + offset]);
					} else {
						readyPanel.find("st" + (10 + offset)).setImage(0, tables[0][selectedIndex + offset - 5]);
					}
				}
			} else {
				if (selectedIndex + 1 < 4) {
					readyPanel.find("st11").setImage(0, tables[0][selectedIndex + 1]);
				} else {
					readyPanel.find("st11").setImage(0, tables[0][selectedIndex - 3]);
				}

				if (selectedIndex + 2 < 4) {
					readyPanel.find("st12").setImage(0, tables[0][selectedIndex + 2]);
				} else {
					readyPanel.find("st12").setImage(0, tables[0][selectedIndex - 2]);
				}

				if (selectedIndex - 2 >= 0) {
					readyPanel.find("st13").setImage(0, tables[0][selectedIndex - 2]);
				} else {
					readyPanel.find("st13").setImage(0, tables[0][selectedIndex + 2]);
				}

				if (selectedIndex - 1 >= 0) {
					readyPanel.find("st14").setImage(0, tables[0][selectedIndex - 1]);
				} else {
					readyPanel.find("st14").setImage(0, tables[0][selectedIndex + 3]);
				}
			}
		} else if (isKeyPressed(786432) && !find("mb").visible) {
			if (pendingAction == 1) {
				closeReady((byte) 12);
			} else if (pendingAction == 2) {
				closeReady((byte) 13);
			} else if (pendingAction == 3) {
				closeReady((byte) 23);
			}
		} else if (isKeyPressed(196640)) {
			if (find("mb").visible) {
				closeMessage();
				setGoldText(RaceGame.getInstance().profile.gold);
			} else {
				switch (selectedIndex) {
					case 0:
						setVisible("ready", false);
						detach(menuList);
						if (!RaceGame.getInstance().profile.hasFlag(0) || RaceGame.getInstance().mode == 1) {
							if (pendingAction != 1 && pendingAction != 2) {
								if (pendingAction == 3) {
									RaceGame.getInstance().setState((byte) 16);
								}
							} else {
								RaceGame.getInstance().setState((byte) 11);
							}
							break;
						}

						closeReady((byte) 100);
						break;
					case 1:
						garageIndex = RaceGame.getInstance().profile.carIndex;
						closeReady((byte) 8);
						break;
					case 2:
						garageIndex = RaceGame.getInstance().profile.carIndex;
						closeReady((byte) 10);
						break;
					case 3:
						if (RaceGame.getInstance().profile.hasFlag(0)) {
							closeReady((byte) 15);
						} else {
							showMessage(getText(248), (byte) 0);
						}
						break;
					case 4:
						closeReady((byte) 101);
				}
			}
		}

		camera.setMode(barMode);
		camera.setOffset(barStep * MathUtil.scale(barMode));
	}
	 /*遊戲選單*/
	private void navigateGameMenu(int i) {
		UiNode menuPanel = find("gameMenu");
		if (isKeyPressed(16400)) {
			--selectedIndex;
			if (selectedIndex < 0) {
				selectedIndex = 2;
			}

			setSelection("gameMenu", (int) selectedIndex);
			menuPanel.find("ta0").showText(getText(103 + selectedIndex));
		} else if (isKeyPressed(32832)) {
			++selectedIndex;
			if (selectedIndex == 3) {
				selectedIndex = 0;
			}

			setSelection("gameMenu", (int) selectedIndex);
			menuPanel.find("ta0").showText(getText(103 + selectedIndex));
		} else if (isKeyPressed(4100)) {
			if (selectedIndex == 0) {
				selectedIndex = 2;
			} else {
				selectedIndex = 0;
			}

			setSelection("gameMenu", (int) selectedIndex);
			menuPanel.find("ta0").showText(getText(103 + selectedIndex));
		} else if (isKeyPressed(8448)) {
			if (selectedIndex == 2) {
				selectedIndex = 0;
			} else {
				selectedIndex = 2;
			}

			setSelection("gameMenu", (int) selectedIndex);
			menuPanel.find("ta0").showText(getText(103 + selectedIndex));
		} else if (isKeyPressed(786432)) {
			closeGameMenu((byte) 1);
			if (actionPending) {
				actionPending = false;
				RaceGame.getInstance().profile.save();
				return;
			}
		} else if (isKeyPressed(196640)) {
			switch (selectedIndex) {
				case 0:
					pendingAction = -1;
					garageIndex = RaceGame.getInstance().profile.carIndex;
					closeGameMenu((byte) 8);
					break;
				case 1:
					closeGameMenu((byte) 9);
					break;
				case 2:
					pendingAction = -2;
					garageIndex = RaceGame.getInstance().profile.carIndex;
					closeGameMenu((byte) 8);
			}
		}

	}
	private void navigateGameMenuPaged(int i) {
		UiNode menuPanel = find("gameMenu");
		if (isKeyPressed(20500)) {
			selectedIndex -= 2;
			if (selectedIndex < 0) {
				selectedIndex = 2;
			}

			setSelection("gameMenu", (int) selectedIndex);
			menuPanel.find("ta0").showText(getText(94 + (selectedIndex >> 1)));
		} else if (isKeyPressed(41280)) {
			selectedIndex += 2;
			if (selectedIndex > 2) {
				selectedIndex = 0;
			}

			setSelection("gameMenu", (int) selectedIndex);
			menuPanel.find("ta0").showText(getText(94 + (selectedIndex >> 1)));
		} else if (isKeyPressed(786432)) {
			if (pendingAction > 0) {
				closeGameMenu((byte) 14);
			} else {
				closeGameMenu((byte) 1);
			}

			if (actionPending) {
				actionPending = false;
				RaceGame.getInstance().profile.save();
				return;
			}
		} else if (isKeyPressed(196640)) {
			switch (selectedIndex) {
				case 0:
					closeGameMenu((byte) 16);
					break;
				case 2:
					closeGameMenu((byte) 17);
			}
		}
	}
	private void navigateToolList(int i) {
		UiNode toolPanel = find("tool");
		int row = 0;
		if (isKeyPressed(16400)) {
			if (find("mb").visible) {
				setSelection("mb", 0);
			} else {
				--selectedIndex;
				if (selectedIndex < 0) {
					selectedIndex = (byte) (RaceGame.getInstance().profile.toolCount - 1);
				}

				while (selectedIndex - scrollOffset >= maxCount || selectedIndex < scrollOffset) {
					scrollOffset -= rowCount2;
					if (scrollOffset < 0) {
						scrollOffset = (RaceGame.getInstance().profile.pageCount() - colCount) * rowCount2;
					}
				}

				for (row = 4; row < itemLimit; ++row) {
					toolPanel.find("st" + row).setImage(0, RaceGame.getInstance().profile.toolInfo(scrollOffset + row - 4, 8));
				}

				showToolInfo(RaceGame.getInstance().profile.toolInfo(selectedIndex, 0), (byte) 3);
				setSelection("tool", selectedIndex - scrollOffset);
				((FrameStrip) toolPanel.find("sb0")).index = scrollOffset / 5;
			}
		} else if (isKeyPressed(32832)) {
			if (find("mb").visible) {
				setSelection("mb", 1);
			} else {
				++selectedIndex;
				if (selectedIndex == RaceGame.getInstance().profile.toolCount) {
					selectedIndex = 0;
				}

				while (selectedIndex - scrollOffset >= maxCount || selectedIndex < scrollOffset) {
					scrollOffset += rowCount2;
					if (scrollOffset >= RaceGame.getInstance().profile.toolCount) {
						scrollOffset = 0;
					}
				}

				for (row = 4; row < itemLimit; ++row) {
					toolPanel.find("st" + row).setImage(0, RaceGame.getInstance().profile.toolInfo(scrollOffset + row - 4, 8));
				}

				showToolInfo(RaceGame.getInstance().profile.toolInfo(selectedIndex, 0), (byte) 3);
				setSelection("tool", selectedIndex - scrollOffset);
				((FrameStrip) toolPanel.find("sb0")).index = scrollOffset / 5;
			}
		} else if (isKeyPressed(4100) && !find("mb").visible) {
			selectedIndex -= 5;
			if (selectedIndex < 0) {
				selectedIndex = (byte) (selectedIndex + RaceGame.getInstance().profile.toolCount);
			}

			while (selectedIndex - scrollOffset >= maxCount || selectedIndex < scrollOffset) {
				scrollOffset -= rowCount2;
				if (scrollOffset < 0) {
					scrollOffset = (RaceGame.getInstance().profile.pageCount() - colCount) * rowCount2;
				}
			}

			for (row = 4; row < itemLimit; ++row) {
				toolPanel.find("st" + row).setImage(0, RaceGame.getInstance().profile.toolInfo(scrollOffset + row - 4, 8));
			}

			showToolInfo(RaceGame.getInstance().profile.toolInfo(selectedIndex, 0), (byte) 3);
			setSelection("tool", selectedIndex - scrollOffset);
			((FrameStrip) toolPanel.find("sb0")).index = scrollOffset / 5;
		} else if (isKeyPressed(8448) && !find("mb").visible) {
			selectedIndex += 5;
			if (selectedIndex >= RaceGame.getInstance().profile.toolCount) {
				selectedIndex = (byte) (selectedIndex - RaceGame.getInstance().profile.toolCount);
			}

			while (selectedIndex - scrollOffset >= maxCount || selectedIndex < scrollOffset) {
				scrollOffset += rowCount2;
				if (scrollOffset >= RaceGame.getInstance().profile.toolCount) {
					scrollOffset = 0;
				}
			}

			for (row = 4; row < itemLimit; ++row) {
				toolPanel.find("st" + row).setImage(0, RaceGame.getInstance().profile.toolInfo(scrollOffset + row - 4, 8));
			}

			showToolInfo(RaceGame.getInstance().profile.toolInfo(selectedIndex, 0), (byte) 3);
			setSelection("tool", selectedIndex - scrollOffset);
			((FrameStrip) toolPanel.find("sb0")).index = scrollOffset / 5;
		} else if (isKeyPressed(786432)) {
			if (find("mb").visible) {
				closeMessage();
			} else {
				closeTool((byte) 7);
			}
		} else if (isKeyPressed(131072)) {
			if (find("mb").visible) {
				if (isConfirmed()) {
					closeMessage();
					int price = RaceGame.getInstance().profile.toolInfo(selectedIndex, 9);
					RaceGame.getInstance().profile.adjustGold(price * 100 / 3);
					RaceGame.getInstance().profile.addTool(selectedIndex);
					setGoldText(RaceGame.getInstance().profile.gold);

					for (row = 4; row < itemLimit; ++row) {
						toolPanel.find("st" + row).setImage(0, RaceGame.getInstance().profile.toolInfo(scrollOffset + row - 4, 8));
					}

					showToolInfo(RaceGame.getInstance().profile.toolInfo(selectedIndex, 0), (byte) 3);
					actionPending = true;
				} else {
					closeMessage();
				}
			} else if (RaceGame.getInstance().profile.toolInfo(selectedIndex, 0) != -1) {
				showMessage(insertText(136, getText(RaceGame.getInstance().profile.toolInfo(selectedIndex, 1))), (byte) 1);
			}
		}
	}

	private void toggleSmsInfo() {
		 colCursor = (byte) (colCursor % 2 + 1);
		 if (colCursor == 1) {
			  find("tool").find("st31").setText("按0键关闭");
			 lastCommand = selectedIndex;
			 short val = cupTable[lastCommand][2];
			 short lv = cupTable[lastCommand][3];
			 byte cnt = 0;
			 carStats = null;
			 short[][] tools = RaceGame.getInstance().toolSprites;
			 int i;
			byte fk = 0;
			 // collect the ids of the matching entries, counting them first to size the array
			 if (lv == 4) {
				 for(i =0;i<tools.length;i++) {
					 if (tools[i][2] + 17 == val) {
							if (tools[i][3] == 0) {
							 cnt = ( byte ) ( cnt + 1 );
							}
					 }
				 }
				 carStats = new short[cnt];
				  fk = 0;
				 for(i =0;i<tools.length;i++) {
					 if (tools[i][2] + 17 == val) {
							if (tools[i][3] == 0) {
								carStats[fk] = tools[i][0];
								 fk = ( byte ) ( fk + 1 );
							}
					 }
				 }
			 } else if (lv == 5) {
				 for(i =0;i<tools.length;i++) {
					 if (tools[i][2] + 17 == val) {
							if (tools[i][4] == 5) {
							 cnt = ( byte ) ( cnt + 1 );
							}
					 }
				 }
				 carStats = new short[cnt];
				  fk = 0;
				 for(i =0;i<tools.length;i++) {
					 if (tools[i][2] + 17 == val) {
							if (tools[i][4] == 5) {
								carStats[fk] = tools[i][0];
								 fk = ( byte ) ( fk + 1 );
							}
					 }
				 }
			 }

			int[] colorTable = new int[] {13746341,11700304,14576136,16432640,16773376};
			selectedIndex = 0;

			UiNode panel = find("smsinf");
			for (i = 0; i < 3; i++) {
				panel.find("st" + (i + 4)).setImage(0, tools[carStats[i]][8]);
				((ImageNode) panel.find("bt" + i)).setMargins(14, 14, 14);
				if (lv == 4) {
					((ImageNode) panel.find("bt" + i)).tint = colorTable[tools[carStats[i]][4] - 5];
					panel.find("bt" + i).color = colorTable[tools[carStats[i]][4] - 5];
				} else if (lv == 5) {
					((ImageNode) panel.find("bt" + i)).tint = colorTable[4];
					panel.find("bt" + i).color = colorTable[4];
				}
				panel.find("bt" + i).setText(getText(tools[carStats[i]][1]));
			}

			scrollOffset = 0;
			String desc = null;
			if (lv == 4) {
				panel.find("ta0").color
						= colorTable[tools[carStats[selectedIndex]][4]
								- 5];
				desc = getText(tools[carStats[selectedIndex]][1])
						+ "%cg"
						+ insertText(85,
								getText(17 + tools[carStats[selectedIndex]][2]))
						+ "%c" + "\\"
						+ formatText(86,
								tools[carStats[selectedIndex]][4] - 4);
			} else if (lv == 5) {
				panel.find("ta0").color = colorTable[4];
				String mobility = null;
				switch(tools[carStats[selectedIndex]][3]) {
				case 1:
					  mobility = "%cg"
							+ formatText(83, tools[carStats[selectedIndex]][7])
							+ "%c" + "\\%cg"
							+ formatText(81,
									tools[carStats[selectedIndex]][6])
							+ "%c";
					break;
					
				case 2:
					mobility = "%cg"
							+ formatText(82, tools[carStats[selectedIndex]][7])
							+ "%c" + "\\%cg"
							+ formatText(81,
									tools[carStats[selectedIndex]][6])
							+ "%c";
					break;
					
				case 3:
					mobility = "%cg"
							+ formatText(84, tools[carStats[selectedIndex]][7])
							+ "%c" + "\\%cg"
							+ formatText(87,
									tools[carStats[selectedIndex]][6])
							+ "%c";
				}


				desc = getText(tools[carStats[selectedIndex]][1])
						+ "%cg"
						+ insertText(85,
								getText(17 + tools[carStats[selectedIndex]][2]))
						+ "%c" + "\\" + mobility;
			}

			panel.find("ta0").setText(desc);
			((FrameStrip)this.find("g21").find("sb0")).setFrameCount(carStats.length);
			((FrameStrip)this.find("g21").find("sb0")).index = selectedIndex;
			this.setSelection("smsinf", (int)selectedIndex);
		} else {
			selectedIndex = lastCommand;
			find("tool").find("st31").setText(getText(262));
		}

		this.setVisible("smsinf", !this.find("smsinf").visible);
	}
}
