/*
 * A racing-game menu screen that fills named widget panels (info, track, score, free, ready,
 * gameMenu, garage, MRcd, TRcd, trophy) from game and profile data, then makes each visible. Each
 * show method sets frames, texts, bars and timers on a panel's children. Most hide methods undo
 * panel-specific state and call changeState(action) as their last step. The fields hold state that
 * the panels share: selection, area and track indices, race settings and the list scroll offset.
 * Preview cars are built here and handed to the game's carViewer, with carList added as a layer
 * while a car is shown and removed by hideReady and hideGarage.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class MenuController extends BaseScreen {
	/**
	 * Its meaning depends on the panel: the highlighted option in free, ready and gameMenu; the
	 * row index into profile best records and scores in MRcd; the area index for TRcd's track
	 * count; the trophy offset in the trophy panel; and part of the bar level in showInfo.
	 */
	private byte selectedIndex;//现在是第几个选项选中
	/**
	 * Together with trackIndex it indexes Game trackData[areaIndex][trackIndex] and picks frames;
	 * for example area 2 and track 2 give frame 256-(2*3+2)=248.
	 */
	public byte areaIndex;
	public byte trackIndex;
	public byte firstSetting;
	public byte secondSetting;
	/**
	 * showTrack2 resets this and roundCount to 3 and 5, so values changed on the free panel do not
	 * survive a track screen.
	 */
	public byte gearCount = 3;//齿轮数
	public byte roundCount = 5;//比赛轮数
	private Camera m_camera2D;
	/**
	 * Owned by this screen: showInfo disposes any previous car before building a new one, so it
	 * holds at most one preview car.
	 */
	private Car car;//菜单上显示的车
	private SpriteGroup carList;//赛车精灵组
	private byte command;
	private byte option;
	/**
	 * The first list entry shown in the top row of a scrolled list; showTRecord, showTrophy and
	 * hideTRecord reset it to 0.
	 */
	private int startIndex = 0;//开始的索引
	private byte status;
	/**
	 * The number of trophy rows (st1..st4) that showTrophy fills starting at startIndex.
	 */
	private byte maxSlots = 4;
	private byte maxEntries = 17;
	
	/**
	 * Fills the leaderboard rows st7..st10 with up to four entries of rankRecords from startIndex,
	 * then previews the car of the record at selectedRow, or turns the viewer off when there are
	 * no records.
	 */
	public final void showInfo()
	{
		Widget inforWidget = findChild("info");
		m_camera2D.setPerspective(60.0F, 1.3333334F, 1.0F, 500.0F);
		setBounds(18, 100, 80, 60);
		// With selectedIndex set to 4 by showStartScreen, this gives bar level 420.
		setBarLevel(inforWidget.findChild("st2").childAt(0), 424-this.selectedIndex);
		inforWidget.findChild("st4").color = 0xFF8800;
		inforWidget.findChild("st5").color = 0xFF8800;
		inforWidget.findChild("st6").color = 0xFF8800;
		setSelection("info", 0);
		((Button)inforWidget.findChild("bt0")).setHighlight(50, 248, 11);
		
		// A null or empty record list blanks all four rows: empty name, no score image and no time
		// image.
		if (rankRecords == null || rankRecords.length <= 0) {
			for (int i = 7; i < 11; i++) {
				inforWidget.findChild("st" + i).childAt(0).findChild("st1").color = 0xDFFF00;
				inforWidget.findChild("st" + i).childAt(0).findChild("st1").setText("");
				inforWidget.findChild("st" + i).childAt(0).findChild("st2").setImage((Image)null);
				inforWidget.findChild("st" + i).childAt(0).findChild("st3").setImage((Image)null);
			}
		} else {
			for(int i = 7; i < 11; i++)
			{
				// Row i shows record i-7+startIndex; with startIndex 2, row st9 shows record 4,
				// and rows past the end of the list are blanked as in the empty case.
				if(i-7+startIndex<rankRecords.length)
				{
					//有数据
					inforWidget.findChild("st" + i).childAt(0).findChild("st1").color=0xDFFF00;
					// Names longer than six characters are cut, so "abcdefgh" becomes "abcdef";
					// shorter names are shown whole.
					int length = rankRecords[i-7+startIndex].nickName.length();
					inforWidget.findChild("st" + i).childAt(0).findChild("st1").setText(rankRecords[i-7+startIndex].nickName.substring(0, length >= 6?6:length));
					inforWidget.findChild("st" + i).childAt(0).findChild("st2").setImageText(13, ""+rankRecords[i-7+startIndex].score, 6, 8);//得分
					// The time column comes from the score: a score of 380000 is shown as
					// formatTime(120000).
					inforWidget.findChild("st" + i).childAt(0).findChild("st3").setImageText(430, ""+formatTime(500000 - rankRecords[i-7+startIndex].score), 7, 11);
				}
				else
				{
					inforWidget.findChild("st" + i).childAt(0).findChild("st1").color = 0xDFFF00;
					inforWidget.findChild("st" + i).childAt(0).findChild("st1").setText("");
					inforWidget.findChild("st" + i).childAt(0).findChild("st2").setImage((Image)null);
					inforWidget.findChild("st" + i).childAt(0).findChild("st3").setImage((Image)null);
				}
			}
		}
		// The preview car is chosen separately from the rows; it follows selectedRow, not the
		// scroll offset.
		if (rankRecords == null || rankRecords.length <= 0) {
			if (car != null) {
				car.dispose();
				car = null;
			}
			Game.getInstance().carViewer.setActive((byte)0, -1, false);
		} else {
			// dataValue splits into fields, with field 0 as the model id and field 1 as the skin
			// id; parseInt throws NumberFormatException if either field is not a number.
			String[] data = splitData(rankRecords[selectedRow].dataValue);
			if (car != null) {
				car.dispose();
				car = null;
			}
			car = new Car();
			car.skinId = (short) Integer.parseInt(data[1]);
			car.loadModel((Integer.parseInt(data[0])) );
			// The same -2.5 depth is used for every preview car on this screen.
			car.node.position.set(0.0F, 0.0F, -2.5F);
			car.node.update();
			car.refresh();
			Game.getInstance().carViewer.setCar(car);
			Game.getInstance().carViewer.setActive((byte)0, -1, true);
		}
		// carList is added in both branches, including when the viewer has just been turned off.
		addLayer(carList);
	}
	
	/**
	 * Resets the info panel to four rows with row 0 selected, hides the marker sub-widgets in the
	 * header and rows, then calls showInfo to fill the rows.
	 */
	private void showStartScreen()
	{
		Widget startWidget = findChild("info");
		
		// This must be set before setBarLevel and showInfo, because both read it.
		selectedIndex = 4;
		rowCount = 4;
		selectedRow = 0;
		
		startWidget.findChild("st0").childAt(0).findChild("st0").visible = false;
		startWidget.findChild("st0").childAt(0).findChild("st1").visible = false;
		startWidget.findChild("st0").childAt(0).findChild("st2").visible = false;
		startWidget.findChild("st0").childAt(0).findChild("st3").visible = false;
		
		startWidget.findChild("st7").childAt(0).findChild("st0").visible = false;
		startWidget.findChild("st8").childAt(0).findChild("st0").visible = false;
		startWidget.findChild("st9").childAt(0).findChild("st0").visible = false;
		startWidget.findChild("st10").childAt(0).findChild("st0").visible = false;
		
		setQuantity(416);
		setQuantity(427);
		setButtonsEnabled(true);
		setRowOffset(46);
		setBarLevel(startWidget.findChild("st2").childAt(0), 424-selectedIndex);
		
		startWidget.findChild("st11").color = 0xffffff;
		// A hint label on the start screen telling the player which key refreshes the list.
		startWidget.findChild("st11").setText("按0键刷新");
		
		setSelection("info", selectedRow);
		((Button)startWidget.findChild("bt" + selectedRow)).setHighlight(50, 248, 11);
		showInfo();
		setTimerValue(425);
		setVisible("info", true);
	}
	
	/**
	 * Resets the area, track, settings, gear count and round count to fixed defaults and draws the
	 * track panel from them; in online mode it also refreshes the level, coin and experience
	 * header first.
	 */
	private void showTrack2(){
		if(Game.onlineMode){
			setLevelLabel(Game.getInstance().profile.level);
			setCoinText(Game.getInstance().profile.coins);
			setProgress(Game.getInstance().profile.experience, Game.getInstance().profile.getExperienceMax());
		}
		
		Widget tWidget = findChild("track");
		
		areaIndex = 2;
		trackIndex = 2;
		firstSetting = 0;
		secondSetting = 0;
		gearCount = 3;
		roundCount = 5;
		
		// Hides st5..st8 on the track panel.
		for(int i=0; i<4; i++){
			tWidget.findChild("st"+(5+i)).visible = false;
		}
		findChild("g3").show();
		tWidget.findChild("st1").setFrame(0, 215+areaIndex);
		tWidget.findChild("st13").setImageText(13,""+Game.getInstance().trackData[areaIndex][trackIndex][4], 6, 8);
		// With firstSetting reset to 0, this always shows frame 166 here; showFreeRace uses the
		// same formula with the live value.
		tWidget.findChild("st14").setFrame(0, 166-firstSetting);
		tWidget.findChild("st15").setFrame(0, 428);
		tWidget.findChild("st16").setImageText(13, ""+gearCount, 6, 8);
		setBarLevel(tWidget.findChild("st3").childAt(0), 426);
		tWidget.findChild("st4").visible = false;
		tWidget.findChild("st18").setFrame(0, 256-(areaIndex*3+trackIndex));
		tWidget.findChild("st19").visible = false;
		setTimerValue(425);
		setRowOffset(46);
		setQuantity(68);
		setButtonsEnabled(true);
		setPanelVisible(true);
		setConfigEnabled(true);
		
		this.setVisible("track", true);
	}
	
	/**
	 * scoreText is split into alternating value/label tokens; the row count is min(8, tokens/2),
	 * so five tokens give two rows and the odd last token is ignored.
	 */
	private void showScore(){
		Widget sWidget = findChild("score");
		String[] tmp = split(scoreText,"|#|","|");
		int tmpa = 8;
		if(tmpa > tmp.length/2)//重新赋值tmpa防止报错
			tmpa = tmp.length/2;
		int wzIndex = 0;
		// Only rows st5..st(4+tmpa) are made visible; rows left hidden by showLoading stay hidden.
		for(int i = 0; i < tmpa; i++){
			sWidget.findChild("st"+(5+i)).visible = true;
		}
		for(int i = 0; i < tmpa; i++){
			// Rank labels are zero-padded for rows 1 to 8, giving "01" to "08".
			sWidget.findChild("st"+(5+i)).childAt(wzIndex).findChild("st0").setImageText(13, "0"+(i+1), 6, 8);
			sWidget.findChild("st"+(5+i)).childAt(wzIndex).findChild("st1").setImageText(13,tmp[i*2], 6, 8);
			sWidget.findChild("st"+(5+i)).childAt(wzIndex).findChild("st2").color = 0xff00ff;
			sWidget.findChild("st"+(5+i)).childAt(wzIndex).findChild("st2").setText(tmp[i*2+1]);
		}
	}
	
	/**
	 * Prepares the score panel for a pending load: it shows a loading message, hides all nine row
	 * widgets st5..st13 and disables buttons and config until showScore fills rows.
	 */
	private void showLoading(){
		Widget loadWidget = findChild("score");
		loadWidget.findChild("st2").color = 0xff0000;
		loadWidget.findChild("st3").color = 0xff0000;
		loadWidget.findChild("st4").color = 0xff0000;
		loadWidget.findChild("st14").setText("数据加载中。。。");
		loadWidget.findChild("st14").color = 0xff0000;
		for(int i = 0; i < 9; i++){
			loadWidget.findChild("st"+(5+i)).visible = false;
		}
		setTimerValue(418);
		setTimerValue(429);
		setRowOffset(46);
		setButtonsEnabled(false);
		setConfigEnabled(false);
		setVisible("score", true);
	}
	
	/**
	 * Draws the free-race panel from the current areaIndex, trackIndex, settings, gears and rounds
	 * without resetting them, so values set earlier by showTrack2 or by the player appear as they
	 * are.
	 */
	private void showFreeRace(){
		Widget fWidget = findChild("free");
		findChild("g3").show();
		fWidget.findChild("st1").setFrame(0, 215+areaIndex);
		fWidget.findChild("st7").setFrame(0, 166-firstSetting);
		fWidget.findChild("st8").setFrame(0, 164-secondSetting);
		fWidget.findChild("st9").setImageText(13, ""+gearCount, 6, 8);
		fWidget.findChild("st10").setImageText(13, "" + roundCount, 6, 8);
		fWidget.findChild("st13").setImageText(13,""+Game.getInstance().trackData[areaIndex][trackIndex][4], 6, 8);
		// Both child bars of bt0 show the same value, trackData field 1 of the current track.
		setBarLevel(fWidget.findChild("bt0").childAt(0),Game.getInstance().trackData[areaIndex][trackIndex][1]);
		setBarLevel(fWidget.findChild("bt0").childAt(1),Game.getInstance().trackData[areaIndex][trackIndex][1]);
		setTimerValue(194);
		setRowOffset(46);
		fWidget.findChild("st15").setFrame(0, 256-(areaIndex*3+trackIndex));
		setSelection("free", (int) selectedIndex);
		setVisible("free", true);
	}
	
	/**
	 * Builds the pre-race panel and loads the profile's current car into the viewer; hideReady
	 * disposes that same car.
	 */
	private void showReady(){
		Widget rWidget = findChild("ready");
		rWidget.findChild("st0").childAt(0).findChild("st4").visible = false;
		for(int i = 0; i < 4; i++){
			// Gives st4..st7 frames 144, 143, 142 and 141, in that order.
			rWidget.findChild("st"+(4+i)).setFrame(0, 141+(7-4-i));
		}
		// In race mode 1, st8 and st13 get other frames.
		if(Game.getInstance().raceMode==1){
			rWidget.findChild("st8").setFrame(0, 145);
			rWidget.findChild("st13").setFrame(0,404);
		}
		
		for(int i = 0; i < 4; i++){
			rWidget.findChild("st"+(9+i)).setFrame(0, 400+i);
		}
		
		rWidget.findChild("ta0").color = 0xBD9168;
		rWidget.findChild("ta0").setFormattedText(getText(106));
		// The bar level falls as car grade rises: grade 3 gives 91.
		setBarLevel(rWidget.findChild("st2").childAt(0), 94-Game.getInstance().profile.getCurrentCar().grade);
		selectedIndex = 0;
		setSelection("ready", (int) selectedIndex);
		setTimerValue(193);
        setRowOffset(78);
        setPanelVisible(true);
        setConfigEnabled(true);
        m_camera2D.setPerspective(60.0F, 1.4745762F, 1.0F, 500.0F);
        setBounds(19, 60, 174, 118);
        CarInstance cps = Game.getInstance().profile.getCurrentCar();
        cps.load();
        cps.node.position.set(0.0f, 0.0f, -2.5F);
        cps.node.update();
        cps.refresh();
        addLayer(carList);
        Game.getInstance().carViewer.setCar(cps);
        Game.getInstance().carViewer.setActive((byte)0, -1, true);
        setVisible("ready", true);
	}
	
	/**
	 * Shows bt0 and bt3 with their frames; hideGameMenu hides bt0..bt5, so this must set them
	 * visible again each time.
	 */
	private void showGameMenu(){
		Widget gWidget = findChild("gameMenu");
		gWidget.findChild("bt0").visible = true;
		gWidget.findChild("bt0").childAt(0).findChild("st0").setFrame(0, 152);
		gWidget.findChild("bt0").childAt(0).findChild("st2").setFrame(0, 172);
		gWidget.findChild("bt0").childAt(1).findChild("st0").setFrame(0, 158);
		gWidget.findChild("bt0").childAt(1).findChild("st0").setFrame(1, 152);
		gWidget.findChild("bt0").childAt(1).findChild("st2").setFrame(0, 175);
		
		gWidget.findChild("bt3").visible = true;
		gWidget.findChild("bt3").childAt(0).findChild("st0").setFrame(0, 151);
		gWidget.findChild("bt3").childAt(0).findChild("st2").setFrame(0, 171);
		gWidget.findChild("bt3").childAt(1).findChild("st0").setFrame(0, 157);
		gWidget.findChild("bt3").childAt(1).findChild("st0").setFrame(1, 151);
		gWidget.findChild("bt3").childAt(1).findChild("st2").setFrame(0, 174);
		// In online mode bt3 is hidden again right after being set up, along with bt1, bt4 and
		// bt5.
		if(Game.onlineMode){
			gWidget.findChild("bt1").visible = false;
			gWidget.findChild("bt3").visible = false;
			gWidget.findChild("bt4").visible = false;
			gWidget.findChild("bt5").visible = false;
		}
		gWidget.findChild("ta0").color = 0xBD9168;
		gWidget.findChild("ta0").setFormattedText(getText(94));
		// The header frame counts down from 226 by areaIndex, so area 2 gives 224.
		gWidget.findChild("st1").setFrame(0, 226-areaIndex);
		gWidget.findChild("st1").visible = true;
		setTimerValue(182);
		setRowOffset(72);
		setQuantity(68);
		setButtonsEnabled(true);
		
		setVisible("gameMenu", true);
		setSelection("gameMenu", (int) selectedIndex);
	}
	
	/**
	 * Loads the car in garage slot 0 into the viewer and fills the stat gauges, price, coin and
	 * timer widgets of the garage panel.
	 */
	private void showGarage()
	{
		Widget gWidget = findChild("garage");
		gWidget.findChild("st21").visible = true;//新车框
		
		m_camera2D.setPerspective(60.0F, 1.4173913F, 1.0F, 500.0F);
		setBounds( 18 , 75, 163, 115);
		selectedIndex = 0;
		car = new Car();
		car.loadSlot(selectedIndex);//将车放进场景
		car.node.position.set(0.0F, 0.0F, -2.5F);
		car.node.update();
		car.refresh(); 
		// A single row of three strings used as captions beneath the car list's scroll bar.
		String[][] information = new String[1][3];//用作滚动条下面的文字显示
		information[0][0] = Game.getInstance().getString(163);
        information[0][1] = Game.getInstance().getString(164);
        information[0][2] = Game.getInstance().getString(165);
		carList.setLabels(information, 68);
		addLayer(carList);
		Game.getInstance().carViewer.setCar(car);
		Game.getInstance().carViewer.setActive((byte)0, -1, true);
		setBarLevel(gWidget.findChild("st2").childAt(0), 94-car.grade);
		((Gauge)gWidget.findChild("gu0")).maxValue = 500;//速度
		((Gauge)gWidget.findChild("gu1")).maxValue = 250;//加速
		((Gauge)gWidget.findChild("gu2")).maxValue = 40;//转向
		((Gauge)gWidget.findChild("gu3")).maxValue = 250;//抓地
		((Gauge)gWidget.findChild("gu0")).setValue(car.getSpeed());
		((Gauge)gWidget.findChild("gu1")).setValue(car.getAcceleration());
		((Gauge)gWidget.findChild("gu2")).setValue(car.getHandling());
		((Gauge)gWidget.findChild("gu3")).setValue(car.getGrip());
		// The price is basePrice times the profile's price factor, and the int cast drops any
		// fraction.
		gWidget.findChild("st24").setImageText(26, ""+(int)(car.basePrice*Game.getInstance().profile.getPriceFactor()), 7, 9);
		// Hides st16..st21; the loop covers st21 as well.
		for(int i = 0; i < 6; i++){
			gWidget.findChild("st"+(16+i)).visible = false;
		}
		for(int i = 0; i < 3; i++){
			gWidget.findChild("st"+(22+i)).visible = true;//购买框
		}
		setCoinText(Game.getInstance().profile.coins);
		setTimerValue(186);//计时器
		setRowOffset(46);
        setQuantity(65);
		setPanelVisible(true);
		setConfigEnabled(true);
		setVisible("garage", true);
	}
	
	/**
	 * Shows records for row selectedIndex: three lines from bestRecords entries 1 to 3 (entry 0 is
	 * not shown) and a summary built from text 66 and bestScores.
	 */
	private void showMRecord(){
		Widget wMRecord = findChild("MRcd");
		setBarLevel(wMRecord.findChild("st8").childAt(0), -1);
		wMRecord.findChild("st9").setFrame(0, 109);
		for(int i = 0; i < 3; i++){
			wMRecord.findChild("st"+(4+i)).color = 0xBD9168;
			wMRecord.findChild("st"+(4+i)).setText(formatText(169,Game.getInstance().profile.bestRecords[selectedIndex][i+1]));
		}
		String[] temp = new String[2];
        temp[0] = getText(66);
        temp[1] = "" + Game.getInstance().profile.bestScores[selectedIndex];
        wMRecord.findChild("ta0").color = 0xBD9168;
        wMRecord.findChild("ta0").setText(formatText(170,temp));
        setTimerValue(189);
        setRowOffset(46);
        setButtonsEnabled(false);
        setVisible("MRcd", true);
		
	}
	
	/**
	 * Opens the track-record list at the top; its scroll maximum is one less than the number of
	 * tracks in area selectedIndex, so three tracks give 2.
	 */
	private void showTRecord(){
		startIndex = 0;
        refreshTrcdList();
        ((ListScroll)findChild("TRcd").findChild("sb0")).position = 0;
        ((ProgressWidget)findChild("TRcd").findChild("sb0")).setMaximum(Game.getInstance().trackData[selectedIndex].length-1);
        setTimerValue(188);
        setRowOffset(46);
        setButtonsEnabled(false);
		setVisible("TRcd", true);
	}
	/**
	 * Shows four trophy rows from startIndex and a description of the selected trophy; the scroll
	 * maximum is the trophy count minus 3.
	 */
	private void showTrophy(){
		Trophies trophies = Trophies.getInstance();
		startIndex = 0;
		Widget trophWidget = findChild("trophy");
		((ListScroll)trophWidget.findChild("sb0")).position = 0;
		((ProgressWidget)trophWidget.findChild("sb0")).setMaximum(trophies.trophyData.length-3);
		trophWidget.findChild("ta0").color = 0xBD9168;
        // Unlocked trophies tag their reward value with the %cg code, locked ones with %cr; either
        // way the value is trophyData field 3 times 100.
        if(trophies.unlocked[startIndex+selectedIndex] == 1){
        	trophWidget.findChild("ta0").setFormattedText(formatText(205+trophies.trophyData[startIndex+selectedIndex][1],trophies.trophyData[startIndex+selectedIndex][2])+"\\"+formatText(224,"%cg"+trophies.trophyData[startIndex+selectedIndex][3]*100+"%c"));
        }else{
        	trophWidget.findChild("ta0").setFormattedText(formatText(205+trophies.trophyData[startIndex+selectedIndex][1],trophies.trophyData[startIndex+selectedIndex][2])+"\\"+formatText(224,"%cr"+trophies.trophyData[startIndex+selectedIndex][3]*100+"%c"));
        }
        // Points are shown divided by 10 in integer division, so 125 earned shows as 12.
        trophWidget.findChild("st10").setImageText(13, trophies.getEarnedPoints()/10+"/"+trophies.getTotalPoints()/10, 6, 8);
		for(int i = 0;i < maxSlots; i++)
		{
			Widget tempWidget = trophWidget.findChild("st"+(i+1)).childAt(0);
			// Unlocked rows show the trophy's name in yellow; locked rows show text 223 in black.
			// Both show the formatted field 4.
			if(trophies.unlocked[startIndex + i] == 1){
				tempWidget.findChild("st0").setFrame(0, 356);
				tempWidget.findChild("st1").color = 0xffff00;
				tempWidget.findChild("st1").setText(getText(trophies.trophyData[startIndex+i][0]));
				tempWidget.findChild("st2").color = 0xffff00;
				tempWidget.findChild("st2").setText(formatText(222, trophies.trophyData[startIndex+i][4]));
			}else{
				tempWidget.findChild("st0").setFrame(0, 355);
				tempWidget.findChild("st1").color = 0x000000;
				tempWidget.findChild("st1").setText(getText(223));
				tempWidget.findChild("st2").color = 0x000000;
				tempWidget.findChild("st2").setText(formatText(222, trophies.trophyData[startIndex+i][4]));
			}
		}
		setSelection("trophy", (int) selectedIndex);
		setTimerValue(187);
        setRowOffset(94);
        setButtonsEnabled(false);
		setVisible("trophy", true);
	}

	/**
	 * Also clears Game.coverResource and resets the help text before handing on the action.
	 */
	private void hideCover(byte action){
        setVisible("cover", false);
        findChild("help").findChild("ta0").setFormattedText(getText(0));
        Game.coverResource = null;
        changeState(action);
    }
	
	/**
	 * Each hide method hides its panel and does any cleanup before calling changeState(action) as
	 * its last step.
	 */
	private void hideConfig(byte action){
        setVisible("config", false);
        changeState(action);
    }
	
	private void hideHelp(byte action){
        findChild("help").findChild("st2").visible = false;
        setVisible("help", false);
        changeState(action);		
	}
	
	private void hideGameMenu(byte action){
		Widget gmWidget = findChild("gameMenu");
		// Hides every game menu button, which is why showGameMenu re-enables bt0 and bt3.
		for(int i=0; i < 6; i++){
			gmWidget.findChild("bt" + i).visible =false;
		}
		gmWidget.findChild("st1").visible = false;
		setVisible("gameMenu",false);
		changeState(action);
	}
	
	private void hideArea(byte action){
        setVisible("area", false);
        findChild("g3").hide();
        changeState(action);
    }
	
	private void hideCup(byte action){
        setVisible("cup", false);
        changeState(action);
    }
	private void hideTrack(byte action){
		setVisible("track", false);
		findChild("g3").hide();
        changeState(action);
	}
	
	private void hideFree(byte action){
		setVisible("free", false);
		findChild("g3").hide();
        changeState(action);
	}
	/**
	 * For action 23 the start screen is built first; the ready panel's car disposal, layer removal
	 * and viewer shutdown still run after it.
	 */
	private void hideReady(byte action){
		if( action == 23){
			showStartScreen();
		}

		setVisible("ready", false);
        CarInstance cps = Game.getInstance().profile.getCurrentCar();
        cps.dispose();
        removeLayer(carList);
        Game.getInstance().carViewer.setActive((byte)0, -1, false);
        changeState(action);		
	}
	
	/**
	 * Removes carList and turns the viewer off, and turns buttons back on after the garage.
	 */
	private void hideGarage(byte action){
		setVisible("garage", false);
		findChild("g3").hide();//取消panel
		setButtonsEnabled(true);
		removeLayer(carList);
		Game.getInstance().carViewer.setActive((byte)0, -1, false);
		changeState(action);		
	}
	
	/**
	 * Restores the widgets of the tool panel and g3 that stay visible by default, and resets the
	 * quantity to 68 before leaving.
	 */
	private void hideTool(byte action){
		findChild("g3").findChild("st4").visible = true;
		Widget tWidget = findChild("tool");
		tWidget.findChild("st23").visible = true;
        tWidget.findChild("st24").visible = true;
        tWidget.findChild("st25").visible = true;
        tWidget.findChild("st27").visible = true;
        tWidget.findChild("ta0").visible = false;
		setQuantity(68);
		setVisible("tool", false);
		changeState(action);		
	}
	
	private void hideUp(byte action){
		setVisible("up", false);
		findChild("g3").hide();
		setQuantity(68);
		changeState(action);		
	}
	
	private void hideMRecord(byte action){
        setVisible("MRcd", false);
        changeState(action);
    }
	
	/**
	 * Clears the scroll offset so that the next list starts at the top.
	 */
	private void hideTRecord(byte action){
        setVisible("TRcd", false);
        startIndex = 0;
        changeState(action);
    }
	
	private void hideTrophy(byte action){
        setVisible("trophy", false);
        changeState(action);
    }
	
	/**
	 * thresholds act as cumulative percentages: the first j with rand < thresholds[j] picks car
	 * grade j+2 (carData field 4). A random car of that grade is then chosen. With {50,80,100} and
	 * rand 65, j is 1 and the grade is 3.
	 */
	private short pickWeightedCar(short[] thresholds){
		int rand = nextRandom(100);//可能为0

		for(int j=0; j<thresholds.length; j++)
		{
			if (rand < thresholds[j])
			{
				//计算指定等级车的个数
				int n = 0;
				// The first pass counts the cars of the chosen grade so that one can be picked
				// uniformly.
				for(int m=0; m<Game.getInstance().carData.length; m++)
				{
					if (Game.getInstance().carData[m][4] == j+2)
					{
						n++;
					}
				}
				
				// nCar picks which matching car to return; with four grade-3 cars and nCar 2, the
				// second pass returns the index of the third grade-3 car in carData order.
				int nCar = nextRandom(n);
				n = 0;
				
				for(short k=0; k<Game.getInstance().carData.length; k++)
				{
					if (Game.getInstance().carData[k][4] == j+2)
					{
						if (n == nCar)
							return k;
						
						n++;
					}
				}
				
				// Only the first matching threshold is tried; if rand is below none of them, or
				// the search falls through, the result is -1.
				break;
			}
		}
		
		return -1;
	}
}
