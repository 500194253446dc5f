package unnamed;

public final class CupMenu extends BaseScreen
{

	public byte mode;

	private byte cupId;

	private byte level;

	private byte coords;

	private byte posOnLine;

	private byte charHeight = 19;

	private short[] exhaust;
	private byte keyCode;
	private int scrollOffset = 0;

	// Number of trophy rows visible at once
	private byte visibleTrophyRows = 6;

	private boolean alertShown;
	
	private void populateList()
	{
		Widget panel = this.getChild("up");
		this.exhaust = null;
		this.exhaust = RaceGame.getInstance().options.getItems(this.posOnLine, this.level);

		// Reset both the selected index and scroll offset
		this.coords = 0;
		this.scrollOffset = 0;
		
		if (this.exhaust == null)
		{
			this.keyCode = 0;

			for (int slot = 0; slot < 5; ++slot)
			{
				panel.getChild("st" + (slot + 5)).setValue(0, -1);
			}

			this.showItemStats((short) (-1));
			panel.getChild("ta0").color = 12423528;
			panel.getChild("ta0").setText(this.getString(108));
		}
		else
		{
			panel.getChild("ta0").setText(this.getString(0));
			this.keyCode = (byte) this.exhaust.length;
			int slot;

			if (this.posOnLine > 0)
			{
				slot = 0;
				panel.getChild("st" + (0 + 5)).setValue(0,
						RaceGame.getInstance().toolSprites[this.exhaust[0]][8]);
				++slot;

				for (; slot < this.keyCode && slot != 5; ++slot)
				{
					panel.getChild("st" + (slot + 5)).setValue(0,
							RaceGame.getInstance().options.getStat(this.exhaust[slot], 8));
				}

				for (; slot < 5; ++slot)
				{
					panel.getChild("st" + (slot + 5)).setValue(0, -1);
				}

				this.showSlotPanel(this.exhaust[this.coords]);
				panel.getChild("st23").visible = true;
			}
			else
			{
				slot = 0;
				int index;

				for (index = 0; index < this.keyCode && index != 5; ++index)
				{
					panel.getChild("st" + (index + 5)).setValue(0,
							RaceGame.getInstance().options.getStat(this.exhaust[index], 8));
				}

				for (; index < 5; ++index)
				{
					panel.getChild("st" + (index + 5)).setValue(0, -1);
				}

				this.showItemStats(this.exhaust[this.coords]);
				panel.getChild("st23").visible = false;
			}
		}

		this.setFocus("up", this.coords);
	}

	private void showToolPanel(short item, byte shopMode)
	{
		Widget panel = this.getChild("tool");
		panel.getChild("st25").visible = true;
		panel.getChild("st26").visible = true;
		panel.getChild("st27").visible = true;
		panel.getChild("st29").visible = true;
		panel.getChild("ta0").visible = false;
		panel.getChild("st25").getChild(this.getString(0));
		panel.getChild("st26").getChild(this.getString(0));
		panel.getChild("st27").getChild(this.getString(0));
		panel.getChild("st28").getChild(this.getString(0));
		panel.getChild("st29").getChild(this.getString(0));
		panel.getChild("st30").getChild(this.getString(0));

		if (item == -1)
		{
			;
		}
		else
		{
			short[] stats = RaceGame.getInstance().toolSprites[item];
			panel.getChild("st25").color = 16777215;
			panel.getChild("st26").color = 16777215;
			panel.getChild("st27").color = 16777215;

			if (stats[2] == RaceGame.getInstance().options.getCurrentCar().level)
			{
				panel.getChild("st29").color = 65280;
			}
			else
			{
				panel.getChild("st29").color = 16711680;
			}

			panel.getChild("st29").getChild(this.formatMessage(85, this.getString(17 + stats[2])));
			int[] tierColors = new int[] {13746341, 11700304, 14576136, 16432640, 16773376};
			switch (stats[3])
			{
			case 0:
				panel.getChild("st28").color = tierColors[stats[4] - 5];
				panel.getChild("st30").color = tierColors[stats[4] - 5];
				panel.getChild("st30").getChild(this.formatNumber(86, stats[4] - 4));
				panel.getChild("st25").getChild(this.getString(0));

				if (shopMode == 1)
				{
					panel.getChild("st26").getChild(
							(int) (stats[9]
									* 100 * RaceGame.getInstance().options.getMultiplier())
							+ "\u5143");
				}
				else if (shopMode == 3)
				{
					panel.getChild("st26").getChild(this.formatNumber(168, stats[9] * 100 / shopMode));
				}

				panel.getChild("st27").getChild(this.getString(0));
				break;
			case 1:
				panel.getChild("st28").color = tierColors[stats[4] - 1];
				panel.getChild("st30").color = tierColors[stats[4] - 1];
				panel.getChild("st30").getChild(this.formatNumber(86, stats[4]));
				panel.getChild("st25").getChild(this.formatNumber(83, stats[7]));

				if (shopMode == 1)
				{
					panel.getChild("st26").getChild(
							(int) (stats[9]
									* 100 * RaceGame.getInstance().options.getMultiplier())
							+ "\u5143");
				}
				else if (shopMode == 3)
				{
					panel.getChild("st26").getChild(this.formatNumber(168, stats[9] * 100 / shopMode));
				}

				panel.getChild("st27").getChild(this.formatNumber(81, stats[6]));
				break;
			case 2:
				panel.getChild("st28").color = tierColors[stats[4] - 1];
				panel.getChild("st30").color = tierColors[stats[4] - 1];
				panel.getChild("st30").getChild(this.formatNumber(86, stats[4]));
				panel.getChild("st25").getChild(this.formatNumber(82, stats[7]));

				if (shopMode == 1)
				{
					panel.getChild("st26").getChild(
							(int) (stats[9]
									* 100 * RaceGame.getInstance().options.getMultiplier())
							+ "\u5143");
				}
				else if (shopMode == 3)
				{
					panel.getChild("st26").getChild(this.formatNumber(168, stats[9] * 100 / shopMode));
				}

				panel.getChild("st27").getChild(this.formatNumber(81, stats[6]));
				break;
			case 3:
				panel.getChild("st28").color = tierColors[stats[4] - 1];
				panel.getChild("st30").color = tierColors[stats[4] - 1];
				panel.getChild("st30").getChild(this.formatNumber(86, stats[4]));
				panel.getChild("st25").getChild(this.formatNumber(84, stats[7]));

				if (shopMode == 1)
				{
					panel.getChild("st26").getChild(
							(int) (stats[9]
									* 100 * RaceGame.getInstance().options.getMultiplier())
							+ "\u5143");
				}
				else if (shopMode == 3)
				{
					panel.getChild("st26").getChild(this.formatNumber(168, stats[9] * 100 / shopMode));
				}

				panel.getChild("st27").getChild(this.formatNumber(87, stats[6]));
			}

			panel.getChild("st28").getChild(this.getString(stats[1]));
		}
	}

	private void showSlotPanel(short item)
	{
		Widget panel = this.getChild("up");
		panel.getChild("st11").getChild(this.getString(0));
		panel.getChild("st12").getChild(this.getString(0));
		panel.getChild("st13").getChild(this.getString(0));
		panel.getChild("st14").getChild(this.getString(0));
		panel.getChild("st15").getChild(this.getString(0));
		panel.getChild("st16").getChild(this.getString(0));
		int[] tierColors = new int[] {13746341, 11700304, 14576136, 16432640, 16773376};
		RaceGame.getInstance();
		short subStat;
		short mainStat;
		Object none = null;
		short[] stats = RaceGame.getInstance().toolSprites[item];
		switch (this.posOnLine)
		{
		case 1:
			panel.getChild("st15").color = tierColors[stats[4] - 1];
			panel.getChild("st16").color = tierColors[stats[4] - 1];
			panel.getChild("st16").getChild(this.formatNumber(86, stats[4]));
			panel.getChild("st11").color = 65280;
			panel.getChild("st13").color = 65280;
			subStat = stats[6];
			mainStat = stats[7];
			panel.getChild("st11").getChild(this.formatNumber(83, mainStat));
			panel.getChild("st13").getChild(this.formatNumber(81, subStat));
			break;
		case 2:
			panel.getChild("st15").color = tierColors[stats[4] - 1];
			panel.getChild("st16").color = tierColors[stats[4] - 1];
			panel.getChild("st16").getChild(this.formatNumber(86, stats[4]));
			panel.getChild("st11").color = 65280;
			panel.getChild("st13").color = 65280;
			subStat = stats[6];
			mainStat = stats[7];
			panel.getChild("st11").getChild(this.formatNumber(82, mainStat));
			panel.getChild("st13").getChild(this.formatNumber(81, subStat));
			break;
		case 3:
			panel.getChild("st15").color = tierColors[stats[4] - 1];
			panel.getChild("st16").color = tierColors[stats[4] - 1];
			panel.getChild("st16").getChild(this.formatNumber(86, stats[4]));
			panel.getChild("st11").color = 65280;
			panel.getChild("st13").color = 65280;
			subStat = stats[6];
			mainStat = stats[7];
			panel.getChild("st11").getChild(this.formatNumber(84, mainStat));
			panel.getChild("st13").getChild(this.formatNumber(87, subStat));
		}

		panel.getChild("st15").getChild(this.getString(stats[1]));
	}

	private void showItemStats(short item)
	{
		Widget panel = this.getChild("up");
		panel.getChild("st11").getChild(this.getString(0));
		panel.getChild("st12").getChild(this.getString(0));
		panel.getChild("st13").getChild(this.getString(0));
		panel.getChild("st14").getChild(this.getString(0));
		panel.getChild("st15").getChild(this.getString(0));
		panel.getChild("st16").getChild(this.getString(0));

		if (item == -1)
		{
			;
		}
		else
		{
			short baseSubStat = 0;
			short baseMainStat = 0;
			short tierSubStat = 0;
			short tierMainStat = 0;
			short itemSubStat = 0;
			short itemMainStat = 0;
			int[] tierColors = new int[] {13746341, 11700304, 14576136, 16432640, 16773376};
			Car car = RaceGame.getInstance().options.getCar(this.level);
			switch (this.posOnLine)
			{
			case 0:
				panel.getChild("st15").color = tierColors[RaceGame.getInstance().options
						.getStat(item, 4) - 5];
				panel.getChild("st16").color = tierColors[RaceGame.getInstance().options
						.getStat(item, 4) - 5];
				panel.getChild("st16").getChild(this.formatNumber(86, RaceGame.getInstance()
						.options.getStat(item, 4) - 4));
				panel.getChild("st13").color = 16777215;
				panel.getChild("st13").getChild(this.getString(88));
				break;
			case 1:
				panel.getChild("st15").color = tierColors[RaceGame.getInstance().options
						.getStat(item, 4) - 1];
				panel.getChild("st16").color = tierColors[RaceGame.getInstance().options
						.getStat(item, 4) - 1];
				panel.getChild("st16").getChild(this.formatNumber(86, RaceGame.getInstance()
						.options.getStat(item, 4)));
				panel.getChild("st11").color = 65280;
				panel.getChild("st13").color = 65280;
				itemSubStat = RaceGame.getInstance().options.getStat(item, 6);
				itemMainStat = RaceGame.getInstance().options.getStat(item, 7);
				baseSubStat = RaceGame.getInstance().toolSprites[car.lowTier][6];
				baseMainStat = RaceGame.getInstance().toolSprites[car.lowTier][7];
				panel.getChild("st11").getChild(this.formatNumber(83, itemMainStat));
				panel.getChild("st13").getChild(this.formatNumber(81, itemSubStat));

				if (itemMainStat >= baseMainStat)
				{
					panel.getChild("st12").color = 33023;
					panel.getChild("st12").getChild("(+" + (itemMainStat - baseMainStat) + ")");
				}
				else
				{
					panel.getChild("st12").color = 16711680;
					panel.getChild("st12").getChild("(" + (itemMainStat - baseMainStat) + ")");
				}

				if (itemSubStat >= baseSubStat)
				{
					panel.getChild("st14").color = 33023;
					panel.getChild("st14").getChild("(+" + (itemSubStat - baseSubStat) + ")");
				}
				else
				{
					panel.getChild("st14").color = 16711680;
					panel.getChild("st14").getChild("(" + (itemSubStat - baseSubStat) + ")");
				}
				break;
			case 2:
				panel.getChild("st15").color = tierColors[RaceGame.getInstance().options
						.getStat(item, 4) - 1];
				panel.getChild("st16").color = tierColors[RaceGame.getInstance().options
						.getStat(item, 4) - 1];
				panel.getChild("st16").getChild(this.formatNumber(86, RaceGame.getInstance()
						.options.getStat(item, 4)));
				panel.getChild("st11").color = 65280;
				panel.getChild("st13").color = 65280;
				itemSubStat = RaceGame.getInstance().options.getStat(item, 6);
				itemMainStat = RaceGame.getInstance().options.getStat(item, 7);
				tierSubStat = RaceGame.getInstance().toolSprites[car.midTier][6];
				tierMainStat = RaceGame.getInstance().toolSprites[car.midTier][7];
				panel.getChild("st11").getChild(this.formatNumber(82, itemMainStat));
				panel.getChild("st13").getChild(this.formatNumber(81, itemSubStat));

				if (itemMainStat >= tierMainStat)
				{
					panel.getChild("st12").color = 33023;
					panel.getChild("st12").getChild("(+" + (itemMainStat - tierMainStat) + ")");
				}
				else
				{
					panel.getChild("st12").color = 16711680;
					panel.getChild("st12").getChild("(" + (itemMainStat - tierMainStat) + ")");
				}

				if (itemSubStat >= tierSubStat)
				{
					panel.getChild("st14").color = 33023;
					panel.getChild("st14").getChild("(+" + (itemSubStat - tierSubStat) + ")");
				}
				else
				{
					panel.getChild("st14").color = 16711680;
					panel.getChild("st14").getChild("(" + (itemSubStat - tierSubStat) + ")");
				}
				break;
			case 3:
				panel.getChild("st15").color = tierColors[RaceGame.getInstance().options
						.getStat(item, 4) - 1];
				panel.getChild("st16").color = tierColors[RaceGame.getInstance().options
						.getStat(item, 4) - 1];
				panel.getChild("st16").getChild(this.formatNumber(86, RaceGame.getInstance()
						.options.getStat(item, 4)));
				panel.getChild("st11").color = 65280;
				panel.getChild("st13").color = 65280;
				itemSubStat = RaceGame.getInstance().options.getStat(item, 6);
				itemMainStat = RaceGame.getInstance().options.getStat(item, 7);
				tierSubStat = RaceGame.getInstance().toolSprites[car.highTier][6];
				tierMainStat = RaceGame.getInstance().toolSprites[car.highTier][7];
				panel.getChild("st11").getChild(this.formatNumber(84, itemMainStat));
				panel.getChild("st13").getChild(this.formatNumber(87, itemSubStat));

				if (itemMainStat >= tierMainStat)
				{
					panel.getChild("st12").color = 33023;
					panel.getChild("st12").getChild("(+" + (itemMainStat - tierMainStat) + ")");
				}
				else
				{
					panel.getChild("st12").color = 16711680;
					panel.getChild("st12").getChild("(" + (itemMainStat - tierMainStat) + ")");
				}

				if (itemSubStat >= tierSubStat)
				{
					panel.getChild("st14").color = 33023;
					panel.getChild("st14").getChild("(+" + (itemSubStat - tierSubStat) + ")");
				}
				else
				{
					panel.getChild("st14").color = 16711680;
					panel.getChild("st14").getChild("(" + (itemSubStat - tierSubStat) + ")");
				}
			}

			panel.getChild("st15").getChild(this.getString(RaceGame.getInstance().options
					.getStat(item, 1)));
		}
	}

	private byte findBestItem()
	{
		short bestRequirement = 1;
		byte bestIndex = 0;
		PlayerData player = RaceGame.getInstance().options;

		for (byte area = 0; area < RaceGame.getInstance().areaData.length; ++area)
		{
			for (byte index = 0; index < RaceGame.getInstance().areaData[area].length; ++index)
			{
				if (player.level >= RaceGame.getInstance().areaData[area][index][2]
						&& bestRequirement <= RaceGame.getInstance().areaData[area][index][2]
						&& player
								.isUnlocked(RaceGame.getInstance().areaData[area][index][7]))
				{
					if (index != RaceGame.getInstance().areaData[area].length - 1
							|| RaceGame.getInstance().options.canAdvance())
					{
						this.mode = area;
						bestIndex = index;
						bestRequirement = RaceGame.getInstance().areaData[area][index][2];
						RaceGame.getInstance().options.selectedItem = -1;
						RaceGame.getInstance().options.selectedTier = -1;
					}
				}
			}
		}

		return bestIndex;
	}

	private void scrollTrophies(int input)
	{
		if (this.isKeyPressed(4100))
		{
			Widget trophyPanel = this.getChild("trophy");
			UnlockManager unlocks = UnlockManager.getInstance();
			if (this.coords > 0)
			{
				--this.coords;
			}
			else
			{
				--this.scrollOffset;
				if (this.scrollOffset < 0)
				{
					this.scrollOffset = unlocks.rules.length - this.visibleTrophyRows;
					this.coords = (byte) (this.visibleTrophyRows - 1);
				}
				
				for (int row = 0; row < this.visibleTrophyRows; ++row)
				{
					Widget rowWidget = trophyPanel.getChild("st" + (row + 1)).getChildAt(0);
					if (unlocks.done[this.scrollOffset + row] == 1)
					{
						rowWidget.getChild("st0").setValue(0, 356);
						rowWidget.getChild("st1").color = 16776960;
						rowWidget.getChild("st1").getChild(
								this.getString(unlocks.rules[this.scrollOffset + row][0]));
						rowWidget.getChild("st2").color = 16776960;
						rowWidget.getChild("st2").getChild(
								this.formatNumber(222, unlocks.rules[this.scrollOffset + row][4]));
					}
					else
					{
						rowWidget.getChild("st0").setValue(0, 355);
						rowWidget.getChild("st1").color = 0;
						rowWidget.getChild("st1").getChild(this.getString(223));
						rowWidget.getChild("st2").color = 0;
						rowWidget.getChild("st2").getChild(
								this.formatNumber(222, unlocks.rules[this.scrollOffset + row][4]));
					}
				}

				((Slider) trophyPanel.getChild("sb0")).decrement();
			}

			String target = (unlocks.rules[this.scrollOffset + this.coords][1] == 1 ? this
					.getString(17 + unlocks.rules[this.scrollOffset + this.coords][2])
					: (unlocks.rules[this.scrollOffset + this.coords][1] == 6 ? this
							.getString(218 + unlocks.rules[this.scrollOffset + this.coords][2]) : ""
							+ unlocks.rules[this.scrollOffset + this.coords][2]));

			if (unlocks.done[this.scrollOffset + this.coords] == 1)
			{
				trophyPanel.getChild("ta0").setText(
						this.formatMessage(205 + unlocks.rules[this.scrollOffset + this.coords][1],
								target)
								+ "\\"
								+ this.formatMessage(
										224,
										"%cg"
												+ (unlocks.rules[this.scrollOffset
														+ this.coords][3] * 100) + "%c"));
			}
			else
			{
				trophyPanel.getChild("ta0").setText(
						this.formatMessage(205 + unlocks.rules[this.scrollOffset + this.coords][1],
								target)
								+ "\\"
								+ this.formatMessage(
										224,
										"%cr"
												+ (unlocks.rules[this.scrollOffset
														+ this.coords][3] * 100) + "%c"));
			}

			this.setFocus("trophy", this.coords);
		}
		else if (this.isKeyPressed(8448))
		{
			Widget trophyPanel = this.getChild("trophy");
			UnlockManager unlocks = UnlockManager.getInstance();
			if (this.coords < this.visibleTrophyRows - 1)
			{
				++this.coords;
			}
			else
			{
				++this.scrollOffset;
				if (this.scrollOffset + this.visibleTrophyRows - 1 == unlocks.rules.length)
				{
					this.scrollOffset = 0;
					this.coords = 0;
				}
				
				for (int row = 0; row < this.visibleTrophyRows; ++row)
				{
					Widget rowWidget = trophyPanel.getChild("st" + (row + 1)).getChildAt(0);
					if (unlocks.done[this.scrollOffset + row] == 1)
					{
						rowWidget.getChild("st0").setValue(0, 356);
						rowWidget.getChild("st1").color = 16776960;
						rowWidget.getChild("st1").getChild(
								this.getString(unlocks.rules[this.scrollOffset + row][0]));
						rowWidget.getChild("st2").color = 16776960;
						rowWidget.getChild("st2").getChild(
								this.formatNumber(222, unlocks.rules[this.scrollOffset + row][4]));
					}
					else
					{
						rowWidget.getChild("st0").setValue(0, 355);
						rowWidget.getChild("st1").color = 0;
						rowWidget.getChild("st1").getChild(this.getString(223));
						rowWidget.getChild("st2").color = 0;
						rowWidget.getChild("st2").getChild(
								this.formatNumber(222, unlocks.rules[this.scrollOffset + row][4]));
					}
				}

				((Slider) trophyPanel.getChild("sb0")).increment();
			}

			String target = (unlocks.rules[this.scrollOffset + this.coords][1] == 1 ? this
					.getString(17 + unlocks.rules[this.scrollOffset + this.coords][2])
					: (unlocks.rules[this.scrollOffset + this.coords][1] == 6 ? this
							.getString(218 + unlocks.rules[this.scrollOffset + this.coords][2]) : ""
							+ unlocks.rules[this.scrollOffset + this.coords][2]));

			if (unlocks.done[this.scrollOffset + this.coords] == 1)
			{
				trophyPanel.getChild("ta0").setText(
						this.formatMessage(205 + unlocks.rules[this.scrollOffset + this.coords][1],
								target)
								+ "\\"
								+ this.formatMessage(
										224,
										"%cg"
												+ (unlocks.rules[this.scrollOffset + this.coords][3] * 100)
												+ "%c"));
			}
			else
			{
				trophyPanel.getChild("ta0").setText(
						this.formatMessage(205 + unlocks.rules[this.scrollOffset + this.coords][1],
								target)
								+ "\\"
								+ this.formatMessage(
										224,
										"%cr"
												+ (unlocks.rules[this.scrollOffset + this.coords][3] * 100)
												+ "%c"));
			}

			this.setFocus("trophy", this.coords);
		}
		else if (this.isKeyPressed(786432))
		{
			this.closeTrophy((byte) 6);
		}
	}

	private boolean hasTier(byte tier)
	{
		int wanted;
		if ((wanted = tier - 1) < 2)
		{
			return true;
		}
		else
		{
			for (int index = 0; index < RaceGame.getInstance().options.carCount; ++index)
			{
				Car car;
				if ((car = RaceGame.getInstance().options.getCar(index)).level == wanted)
				{
					return true;
				}
			}

			return false;
		}
	}

	private void showHelpPage()
	{
		this.lastCommand = this.defaultState;
		this.helpTopic = 0;
		if (BaseScreen.getPlatform() == 1)
		{
			this.maxValue = 4;
			this.step = 1;
			this.choice = 0;
		}
		else if (BaseScreen.getPlatform() == 0)
		{
			this.maxValue = 2;
			this.step = 2;
			this.choice = (byte) (RaceGame.getInstance().settings[this.helpTopic]
					% this.step);
		}
		this.page = 0;
		Widget panel;
		(panel = this.getChild("help")).getChild("ta0").color = 12423528;
		int[] values = new int[] { this.maxValue, this.step };
		if (this.choice >= 1)
		{
			panel.getChild("ta0").setText(
					this.getString(230) + this.formatMessage(240, values));
		}
		else
		{
			panel.getChild("ta0").setText(
					this.getString(230) + this.formatMessage(239, values));
		}
		this.setScoreValue(68);
		this.setLevelLabels(27);
		this.setButtonsEnabled(false);
		this.setSlotsVisible(false);
		this.setWidgetEnabled("help", true);
	}

	private void showIntroPage()
	{
		this.alertShown = false;
		this.lastCommand = this.defaultState;
		this.maxValue = 2;
		this.step = 1;
		this.helpTopic = 2;
		this.rowHeight = 200;
		this.choice = 0;
		this.page = 0;
		Widget widget;
		(widget = this.getChild("help")).getChild("ta0").color = 12423528;
		int[] stepArray = new int[] { this.maxValue, this.step };
		widget.getChild("ta0").setText(
				this.getString(234) + this.formatMessage(239, stepArray));
		this.setScoreValue(68);
		this.setLevelLabels(27);
		this.setButtonsEnabled(false);
		this.setSlotsVisible(false);
		this.setWidgetEnabled("help", true);
	}
}
