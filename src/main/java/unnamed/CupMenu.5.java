package unnamed;

public final class CupMenu extends BaseCanvas {
    public static short[] configLabelsA = {16, 53, 52, 51};
    private Scene menuList;
    private byte garageIndex;
    private CameraRig camera;
    private int itemLimit = 24;
    private int scrollOffset = 0;
    private short[][] cupTable;
    private byte colCursor;
    private byte count;

    private boolean garageOpen;
    private byte selectedIndex;
    public byte pendingAction;
    public byte mode;
    private byte lastCommand;

    public static short[] configLabelsB = {16, 15};
    public static short[] categoryCodes = {50, 52, 49};

    private byte barWidth;

    private byte rowCount = 6;
    private byte listLimit = 19;
    private short[] itemIds;
    private void showConfigScreen(){
        setStatusValue(192);
        setLevelLabels(28);
        setPanelEnabled(false);
        setSlotsVisible(false);
        Actor menu=findScreen("config");
        for(int i=2;i<14;i++){
            menu.find("st"+i).color=0xbd9168;
        }
        menu.find("st8").setText(getText(configLabelsA[RaceGame.getInstance().volume]));
        menu.find("st9").setText(getText(configLabelsB[RaceGame.getInstance().musicSetting]));
        menu.find("st10").setText(getText(configLabelsB[RaceGame.getInstance().soundSetting]));
        menu.find("st11").setText(getText(categoryCodes[RaceGame.getInstance().difficultySetting]));
        menu.find("st12").setText(getText(configLabelsB[RaceGame.getInstance().vibrationSetting]));
        menu.find("st13").setText(getText(configLabelsB[RaceGame.getInstance().hintSetting]));
        setSelection("config",0);
        showScreen("config",true);
    }

    private void showHelpScreen() {

           Actor   menu =findScreen("help");
           menu.find("st2").visible = false;
           menu.find("ta0").color = 0xbd9168;
           menu.find("ta0").setLongText(getText(225));
           setStatusValue(191);
           setLevelLabels(28);
           setPanelEnabled(false);
           setSlotsVisible(false);
           showScreen("help",true);
        }

    private void showCreditsScreen () {

         Actor   menu =findScreen("help");
        menu.find("ta0").color = 0xbd9168;
        menu.find("ta0").setLongText("游戏名称:极速天堂\\发行商：星河互动\\内容提供：青木软件\\客服电话：010-55550123\\客服EMAIL：\\service@studio.example");
        menu.find("st2").visible = true;
                setStatusValue(190);
                setLevelLabels(28);
                setPanelEnabled(false);
                setSlotsVisible(false);
                showScreen("help",true);
        }

       private void showGameMenu2 (){

           Actor   menu =findScreen("gameMenu");

           menu.find("bt0").visible = true;

           menu.find("bt0").getChild(0).find("st0").setImage(0,4);
           menu.find("bt0").getChild(0).find("st2").setImage(0,23);

           menu.find("bt0").getChild(1).find("st0").setImage(0,9);
           menu.find("bt0").getChild(1).find("st0").setImage(1,4);
           menu.find("bt0").getChild(1).find("st2").setImage(0,18);

           menu.find("bt1").visible = true;

           menu.find("bt1").getChild(0).find("st0").setImage(0,3);
           menu.find("bt1").getChild(0).find("st2").setImage(0,22);

           menu.find("bt1").getChild(1).find("st0").setImage(0,8);
           menu.find("bt1").getChild(1).find("st0").setImage(1,3);
           menu.find("bt1").getChild(1).find("st2").setImage(0,17);

           menu.find("bt2").visible = true;

           menu.find("bt2").getChild(0).find("st0").setImage(0,1);
           menu.find("bt2").getChild(0).find("st2").setImage(0,20);

           menu.find("bt2").getChild(1).find("st0").setImage(0,6);
           menu.find("bt2").getChild(1).find("st0").setImage(1,1);
           menu.find("bt2").getChild(1).find("st2").setImage(0,15);

           menu.find("bt3").visible = true;

           menu.find("bt3").getChild(0).find("st0").setImage(0,341);
           menu.find("bt3").getChild(0).find("st2").setImage(0,343);

           menu.find("bt3").getChild(1).find("st0").setImage(0,342);
           menu.find("bt3").getChild(1).find("st0").setImage(1,341);
           menu.find("bt3").getChild(1).find("st2").setImage(0,167);

           menu.find("bt4").visible = true;

           menu.find("bt4").getChild(0).find("st0").setImage(0,2);
           menu.find("bt4").getChild(0).find("st2").setImage(0,21);

           menu.find("bt4").getChild(1).find("st0").setImage(0,7);
           menu.find("bt4").getChild(1).find("st0").setImage(1,2);
           menu.find("bt4").getChild(1).find("st2").setImage(0,16);

           if (RaceGame.getInstance().mode == 1) {
               menu.find("bt5").visible = true;

               menu.find("bt5").getChild(0).find("st0").setImage(0,0);
               menu.find("bt5").getChild(0).find("st2").setImage(0,19);

               menu.find("bt5").getChild(1).find("st0").setImage(0,5);
               menu.find("bt5").getChild(1).find("st0").setImage(1,0);
               menu.find("bt5").getChild(1).find("st2").setImage(0,14);

            }
            else {
               menu.find("bt5").visible = false;
            }

            setSelection("gameMenu",selectedIndex);
            menu.find("ta0").color = 0xbd9168;
            menu.find("ta0").setLongText(getText(56 + selectedIndex));
            menu.find("st1").visible = false;

            setStatusValue(200);
            setLevelLabels(72);
            setButtonsEnabled(true);
            setPanelEnabled(true);
            setSlotsVisible(true);

            if (RaceGame.smallModelSet) {
                setLevelValue(RaceGame.getInstance().options.playerLevel);
                setCountText(RaceGame.getInstance().options.money);

                setGaugeProgress(RaceGame.getInstance().options.exp, RaceGame.getInstance().options.nextLevelExp());
            }

            pendingAction = 0;
            showScreen("gameMenu",true);

        }

    private void showAreaScreen() {
        selectedIndex = mode;
        Actor   menu =findScreen("area");
        setRowValue(menu.find("st3").getChild(0), 87 - selectedIndex);
        menu.find("st1").setImage(0,219 + selectedIndex);
        menu.find("st4").setImage(0,226 - selectedIndex);
        menu.find("ta0").color = 0xbd9168;
        menu.find("ta0").setLongText(getText(62 + selectedIndex));
        setStatusValue(199);
        setLevelLabels(27);
        showScreen("area",true);
    }

    private void showShopMenu() {

        Actor   menu =findScreen("gameMenu");

        menu.find("bt0").visible =true;

        menu.find("bt0").getChild(0).find("st0").setImage(0,155);
        menu.find("bt0").getChild(0).find("st2").setImage(0,178);

        menu.find("bt0").getChild(1).find("st0").setImage(0,161);
        menu.find("bt0").getChild(1).find("st0").setImage(1,155);
        menu.find("bt0").getChild(1).find("st2").setImage(0,181);

        menu.find("bt1").visible =true;

        menu.find("bt1").getChild(0).find("st0").setImage(0,154);
        menu.find("bt1").getChild(0).find("st2").setImage(0,177);

        menu.find("bt1").getChild(1).find("st0").setImage(0,160);
        menu.find("bt1").getChild(1).find("st0").setImage(1,154);
        menu.find("bt1").getChild(1).find("st2").setImage(0,180);

        menu.find("bt2").visible =true;

        menu.find("bt2").getChild(0).find("st0").setImage(0,153);
        menu.find("bt2").getChild(0).find("st2").setImage(0,176);

        menu.find("bt2").getChild(1).find("st0").setImage(0,159);
        menu.find("bt2").getChild(1).find("st0").setImage(1,153);
        menu.find("bt2").getChild(1).find("st2").setImage(0,179);

        menu.find("bt3").visible =true;

        menu.find("bt3").getChild(0).find("st0").setImage(0,386);
        menu.find("bt3").getChild(0).find("st2").setImage(0,391);

        menu.find("bt3").getChild(1).find("st0").setImage(0,386);
        menu.find("bt3").getChild(1).find("st0").setImage(1,387);
        menu.find("bt3").getChild(1).find("st2").setImage(0,390);

        if(RaceGame.smallModelSet){
            menu.find("bt4").visible =false;
            menu.find("bt5").visible =false;

            menu.find("st1").visible =false;
        }
        menu.find("ta0").color = 0xbd9168;
        menu.find("ta0").setLongText(getText(100));
        setStatusValue(198);
        setLevelLabels(72);
        setPanelEnabled(true);
        showScreen("gameMenu",true);
        setSelection("gameMenu",selectedIndex);
    }

    private void showArmorMenu() {

        Actor   menu =findScreen("gameMenu");
        menu.find("bt0").visible =true;

        menu.find("bt0").getChild(0).find("st0").setImage(0,152);
        menu.find("bt0").getChild(0).find("st2").setImage(0,172);

        menu.find("bt0").getChild(1).find("st0").setImage(0,158);
        menu.find("bt0").getChild(1).find("st0").setImage(1,152);
        menu.find("bt0").getChild(1).find("st2").setImage(0,175);

        menu.find("bt1").visible =true;

        menu.find("bt1").getChild(0).find("st0").setImage(0,151);
        menu.find("bt1").getChild(0).find("st2").setImage(0,171);

        menu.find("bt1").getChild(1).find("st0").setImage(0,157);
        menu.find("bt1").getChild(1).find("st0").setImage(1,151);
        menu.find("bt1").getChild(1).find("st2").setImage(0,174);

        menu.find("bt2").visible =true;

        menu.find("bt2").getChild(0).find("st0").setImage(0,150);
        menu.find("bt2").getChild(0).find("st2").setImage(0,170);

        menu.find("bt2").getChild(1).find("st0").setImage(0,156);
        menu.find("bt2").getChild(1).find("st0").setImage(1,150);
        menu.find("bt2").getChild(1).find("st2").setImage(0,173);

        menu.find("ta0").color = 0xbd9168;
        menu.find("ta0").setLongText(getText(103));
        setStatusValue(197);
        setLevelLabels(72);
        setPanelEnabled(true);
        showScreen("gameMenu",true);
        setSelection("gameMenu",selectedIndex);

        }

    private void showGarage() {
            Actor menu=findScreen("garage");
            selectedIndex = garageIndex;
            if(selectedIndex ==RaceGame.getInstance().options.activeCarIndex){
                menu.find("st21").visible = true;
            }
            else{
                menu.find("st21").visible=false;
            }
            findScreen("g3").find("st4").setState((short)3);
            if(pendingAction ==-1)
            {
               setStatusValue(186);
               setPanelEnabled(false);
            }
            else if(pendingAction ==-2){
                setStatusValue(184);
                setScoreValue(69);
            }
            else
            {
               setStatusValue(183);
               setScoreValue(66);
            }
            camera.setPerspective(60.0F, 1.7F, 1.0F, 500.0F);
            setBounds(18,54,204,120);

            CarModel2 carModel;
            carModel =RaceGame.getInstance().options.getCar(selectedIndex);
            setRowValue(menu.find("st2").getChild(0), 94- carModel.typeIndex);
            menu.find("st18").setStyledText(13,""+carModel.price,6,8);
            menu.find("st20").setStyledText(13,"" + (selectedIndex + 1)+"/"+RaceGame.getInstance().options.carCount,6,8);

            ((ProgressBar)menu.find("gu0")).maxValue = 500;
            ((ProgressBar)menu.find("gu1")).maxValue = 250;
            ((ProgressBar)menu.find("gu2")).maxValue = 40;
            ((ProgressBar)menu.find("gu3")).maxValue = 250;

            ((ProgressBar)menu.find("gu0")).setValue(carModel.getSpeed());
            ((ProgressBar)menu.find("gu1")).setValue(carModel.getAcceleration());
            ((ProgressBar)menu.find("gu2")).setValue(carModel.getHandling());
            ((ProgressBar)menu.find("gu3")).setValue(carModel.getBraking());

            for(int i=16;i<21;i++) {
                menu.find("st"+i).visible = true;
            }

            for(int i=22;i<25;i++) {
                menu.find("st" + i).visible=false;
            }

            setLevelLabels (28);

            carModel.prepare();
            carModel.node.transform.translate(0.0F, 0.0F, -2.5F);
            carModel.node.update();
            carModel.refresh();

            setScene(menuList);

            RaceGame.getInstance().viewer.setCar(carModel);
            RaceGame.getInstance().viewer.startAnimation((byte)0, -1, true);
            showScreen("garage",true);
        }

    private void showToolScreen() {
        Actor menu =findScreen("tool");
        ((Widget)menu.find("sb0")).position = 0;
        menu.find("st31").visible = false;
        ((FrameStrip)menu.find("sb0")).setFrameCount(RaceGame.getInstance().options.getItemCount() - 3);
        menu.find("st3").visible= true;
        showToolPanel(RaceGame.getInstance().options.getItemData(selectedIndex,0),(byte)3);
        setSelection("tool",selectedIndex);
        findScreen("g3").find("st4").visible = false;
        setStatusValue(185);
        setLevelLabels(94);
        setScoreValue(206);
        scrollOffset=0;
        for(int i=4;i<itemLimit;i++){
            menu.find("st"+i).setImage(0, RaceGame.getInstance().options.getItemData(scrollOffset+i-4,8));
            menu.find("st"+i).setImage(1,-1);
            menu.find("st"+i).setImage(2,-1);
        }
        for(int i=8;i<25;i++) {
            menu.find("st" + i).visible = true;
        }
        showScreen("tool",true);
    }

   // Next upgrade row for the given part type of the current car, or -1 when there is none.
   private short findNextUpgrade (int entryIndex, int typeCode) {

       short[][] data = RaceGame.getInstance().toolSprites;
       short index = -1;

       switch (typeCode) {

           case 1:
               if (typeCode == data[RaceGame.getInstance().options.getCurrentCar().engineLevel + 1][3] &&
                    data[RaceGame.getInstance().options.getCurrentCar().engineLevel][4] < 4) {
                   index = (short)(RaceGame.getInstance().options.getCurrentCar().engineLevel + 1);
               }

               break;

           case 2:
               if (typeCode == data[RaceGame.getInstance().options.getCurrentCar().tireLevel + 1][3] &&
                       data[RaceGame.getInstance().options.getCurrentCar().tireLevel][4] < 4) {
                   index = (short)(RaceGame.getInstance().options.getCurrentCar().tireLevel + 1);
               }

               break;

           case 3:
               if ((index = RaceGame.getInstance().options.getCurrentCar().nitroLevel) < (data.length - 1) &&
                       typeCode == data[RaceGame.getInstance().options.getCurrentCar().nitroLevel + 1][3] &&
                       data[RaceGame.getInstance().options.getCurrentCar().nitroLevel][4] < 4) {
                   index = (short)(RaceGame.getInstance().options.getCurrentCar().nitroLevel + 1);
               } else {
                   index = -1;
               }

               break;

           default:
               index = -1;

               break;
       }

       return index;
   }

    private void showToolPicker() {
        DataLoader loader;
        Actor menu =findScreen("tool");
        menu.find("st3").visible= false;
        menu.find("sb0").visible= false;
        menu.find("st31").color= 0xffffff;
        menu.find("st31").visible=false;
        if (itemIds == null) {
            itemIds = new short[RaceGame.getInstance().shopSprites.length];

            for (int i = 0; i < 3; ++i) {
                if(i==0){
                    // the first slot offers the next upgrade of a randomly chosen part, if there is one
                    byte carType = RaceGame.getInstance().options.getCurrentCar().typeIndex;
                    int partType = random(4);
                    itemIds[i] = findNextUpgrade(carType, partType);

                    if (itemIds[i] == -1) {
                        itemIds[i] = pickWeightedCar(RaceGame.getInstance().shopSprites[i]);

                    }
                }
                else{
                    itemIds[i] = pickWeightedCar(RaceGame.getInstance().shopSprites[i]);
                }
            }
        }
        selectedIndex = 0;
        showToolPanel(itemIds[selectedIndex],(byte)1);
        setSelection("tool",selectedIndex);
        findScreen("g3").find("st4").visible = false;
        setCountText(RaceGame.getInstance().options.money);
        setScoreValue(65);
        setStatusValue(185);
        setLevelLabels(94);
        setButtonsEnabled(true);
        setSlotsVisible(true);
        scrollOffset=0;
        for(int i=4;i<itemLimit;i++){
            if(scrollOffset+i-4>=itemIds.length){
                menu.find("st"+i).setImage(0, -1);
            }
            else if(itemIds[scrollOffset+i-4]!=-1) {
                menu.find("st" + i).setImage(0, RaceGame.getInstance().toolSprites[itemIds[scrollOffset + i - 4]][8]);
            }
            else{
                menu.find("st"+i).setImage(0,-1);
            }
            menu.find("st"+i).setImage(1,-1);
            menu.find("st"+i).setImage(2,-1);
        }

        if (cupTable == null && (loader =  DataLoader.getInstance()).load(CupMenu.resourcePaths[3] + "sms", "2d")) {
                    cupTable = loader.twoD;
                    loader.reset();
         }

         scrollOffset=0;
         for(int i=7;i<itemLimit;i++){
                  if(scrollOffset+i-4>=cupTable.length){
                    menu.find("st"+i).setImage(0, -1);
                  }
                  else{
                    menu.find("st"+i).setImage(0, cupTable[i-4][7]);
                  }
         }
        for(int i=8;i<25;i++) {
            menu.find("st" + i).visible = true;
        }
        showScreen("tool",true);
}

    private void showUpScreen() {
        selectedIndex = 0;
        Actor menu =findScreen("up");
        for(int i=5;i<9;i++){
            menu.find("st"+i).setImage(0, 196+i);
        }

        menu.find("st9").setImage(0,-1);

        menu.find("st15").color =0xbd9168;

        menu.find("st15").setText(getText(90));

        menu.find("st17").visible=false;

        menu.find("st18").visible=false;

        menu.find("st19").visible=false;

        menu.find("st20").visible=false;

        menu.find("st21").visible=false;

        menu.find("st22").visible=false;
        menu.find("st22").timer=100;

        menu.find("gu0").visible=false;

        menu.find("st23").visible=false;

        count = 4;

        colCursor = 0;

        scrollOffset=0;

        setSelection("up",selectedIndex);

        setStatusValue(184);
        setLevelLabels(94);
        setScoreValue(69);

        CarModel2 carModel =RaceGame.getInstance().options.getCar(garageIndex);
        setRowValue(menu.find("st3").getChild(0), 94- carModel.typeIndex);

        carModel.prepare();
        carModel.node.transform.translate(0.0F, 0.0F, -2.5F);
        carModel.node.update();
        carModel.refresh();

        setScene(menuList);

        RaceGame.getInstance().viewer.setCar(carModel);
        RaceGame.getInstance().viewer.startAnimation((byte)0, -1, true);
        showScreen("up",true);
    }

    private void showCupScreen() {

           Actor menu =findScreen("cup");
           // the last cup of the area is listed only once it is unlocked
           int length = !RaceGame.getInstance().options.isCompleted() && !garageOpen ?
               (RaceGame.getInstance().areaData[mode].length - 1) :
                   RaceGame.getInstance().areaData[mode].length;
           menu.find("bt0").timer = 500;
           for (int i = 0; i < 6; i++) {
               if(i < length){

               menu.find("st"+(5+i)).setImage(0,RaceGame.getInstance().areaData[mode][i][3]);

               menu.find("bt"+(1+i)).setImage(0,RaceGame.getInstance().areaData[mode][i][4]);

               menu.find("bt"+(1+i)).setImage(1,RaceGame.getInstance().areaData[mode][i][4]);

               menu.find("bt"+(1+i)).setImage(2,RaceGame.getInstance().areaData[mode][i][5]);

               menu.find("st"+(5+i)).visible = true;


               menu.find("bt"+(1+i)).visible = true;

               short carIndex=RaceGame.getInstance().areaData[mode][i][0];
               if(RaceGame.getInstance().options.cupResults[carIndex][1] !=0){
                   menu.find("st"+(11+i)).setImage(0,377);
               }
               else if(RaceGame.getInstance().options.cupResults[carIndex][2] !=0){
                   menu.find("st"+(11+i)).setImage(0,376);
               }
               else if(RaceGame.getInstance().options.cupResults[carIndex][3] !=0){
                   menu.find("st"+(11+i)).setImage(0,375);
               }
               else{
                   menu.find("st"+(11+i)).setImage(0,-1);
               }
               menu.find("st"+(11+i)).visible=true;

               }
               else{
                   menu.find("st"+(5+i)).visible=false;
                   menu.find("bt"+(1+i)).visible=false;
                   menu.find("st"+(11+i)).visible=false;
               }
           }

          setSelection("cup",selectedIndex+1);

          menu.find("st1").setImage(0, 219 + mode);

          short carIndex = RaceGame.getInstance().areaData[mode][selectedIndex][0];
          String label;
          String[] args;

          if (RaceGame.getInstance().options.playerLevel < RaceGame.getInstance().areaData[mode][selectedIndex][2] ||
                  !RaceGame.getInstance().options.isCupCleared(RaceGame.getInstance().areaData[mode][selectedIndex][7])) {
               if (carIndex < 15) {
                   args = new String[] {
                           "" + RaceGame.getInstance().areaData[mode][selectedIndex][2],
                           getText(66 + RaceGame.getInstance().areaData[mode][selectedIndex][7])
                   };
                   label = getText(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0]) + getText(99) + '\\' +
                           formatText(54,args);
               } else {
                   args = new String[] {
                           "" + RaceGame.getInstance().areaData[mode][selectedIndex][2],
                           getText(66 + RaceGame.getInstance().areaData[mode][selectedIndex][7])
                   };
                   label = getText(218 + this.mode) + getText(244) + getText(99) + '\\' +
                           formatText(54, args);
               }
           } else if (carIndex < 15) {
                   String cupName = getText(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0]);
                   if (RaceGame.getInstance().areaData[mode][selectedIndex][8] != 0) {
                       label = cupName + "\\" +
                               formatNumber(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100) + "\\" +
                               formatNumber(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100);
                   } else {
                       label = cupName + '\\' +
                               formatNumber(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100);
                   }
               } else {
                   label = getText(218 + this.mode) + getText(244) + "\\" +
                           formatNumber(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100) + "\\" +
                           formatNumber(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100);
               }



          menu.find("ta0").color = 0xbd9168;
          menu.find("ta0").setLongText(label);

          setRowValue(menu.find("bt0").getChild(0), 87-mode);
          setRowValue(menu.find("bt0").getChild(1), 87-mode);
          setRowValue(menu.find("bt0").getChild(2), 87-mode);

          setStatusValue(195);
          setLevelLabels(94);
          setScoreValue(68);
          setButtonsEnabled(true);
          setSlotsVisible(true);
          showScreen("cup",true);
      }

 }
