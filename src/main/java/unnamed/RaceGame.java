/*
 * Runs the game's top-level state machine. This singleton, once activated, moves through the
 * splash, logo, caution, device-model choice, sound prompt and asset loading states, then hands
 * each frame to a single BaseScreen child: the menu, cup menu, race scene or race stage. tick
 * advances the numbered screenState from input flags and timers, and render draws whatever that
 * same number needs, so the two must agree on each state. Screens are swapped by copying fields of
 * the outgoing screen into a byte array, releasing it, and passing the array to the new screen's
 * loadData. Music, the volume level and other settings also live here, and the settings are saved
 * to a record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 游戏核心类
 */
public final class RaceGame extends StateChain {
    /**
     * Created and loaded near the end of loadAssets, so it stays null until state 14 finishes.
     * State 10 of tick reads firstRun from it and calls refresh when needsRefresh is set.
     */
    public Options options;

    /**
     * Created lazily by getInstance. The constructor is private, so every caller shares this one
     * object.
     */
    private static RaceGame instance = null;
    
    public byte mode;							// 游戏模式
    /**
     * Cycles through 0 to 3. At 0 no music is started; otherwise playMusic sets the player level
     * to volume times 30, so 3 gives 90.
     */
    public byte volume = 0;		// 音量
    public byte soundFx = 1;	// 音效
    public byte vibrate = 1;	// 震动
    /**
     * Stepped through 0, 1 and 2 with wraparound by cycleGraphicsLevel and previousGraphicsLevel.
     */
    public byte graphicsLevel = 2;	//画质度
    public byte autoSave = 1;	//自动存档
    public byte skipIntro = 1;	//跳过动画
    /**
     * Eight extra bytes saved after the fixed fields. loadSettings always allocates it and
     * saveSettings writes its full length, so it must be non-null before saving.
     */
    public byte[] settings;
    public boolean needsRefresh;
    
    private Player musicPlayer;
    private VolumeControl volumeControl;

    /**
     * Current step of the state machine, read by tick and render. It changes through setState
     * everywhere except resume.
     */
    public byte screenState;
    /**
     * State that resume returns to, recorded by setState.
     */
    private byte previousScreen;
    public BaseScreen currentScreen;
    /**
     * Millisecond accumulator for the timed states 3, 5 and 7; each state takes it modulo its own
     * period.
     */
    private int frameTimer;
    /**
     * Name of the last track requested. It is kept even at volume 0, so increaseVolume, resume and
     * the musicError retry can start it again.
     */
    private static String musicName = null;
    
    private Image appLogo;
    /**
     * Splash picture drawn in state 3 and dropped once resources load.
     */
    private static Image splashImage = null;
    private Image caution;
    private Image soundSet;
    private Image bgImage;
    /**
     * Drawn by the state 14 loading view and cleared by releaseResources when the first real
     * screen is built.
     */
    private Image backImage = null;
    private Image modelImage = null;
    private Image billImage = null;
    
    public static Image sharedImage = null;

    static {
        new Hashtable();
    }

    /**
     * Rows of the mesh table. Index 1 holds a name, or the text "null" for no model; indexes 2 and
     * 3 hold an inclusive range of frame ids as Integer.
     */
    private Object[][] meshData;
    /**
     * First row of the tex table, read entry by entry through getResourceString.
     */
    private Object[] texData_disk;
    public short[][] appSprites;
    public short[][] carSprites;
    public short[][] toolSprites;
    public short[][] shopSprites;
    public short[][][] areaData;
    public short[][][] cupData;
    public short[][][] trackData;
    
    public EffectLayer effectLayer;
    
    /**
     * Counts finished loadAssets steps for the state 14 progress bar. The loading animation of
     * states 9, 10, 11, 13 and 16 reuses it as a frame counter cycling from 0 to 7.
     */
    private byte loadProgress;	// 加载进度
    /**
     * Denominator of the progress percentage. The 12 matches the fixed loadProgress steps in
     * loadAssets, meshData.length covers at most one step per mesh row, and 422 is added only when
     * the full image set loads.
     */
    private int loadTotal;

    /**
     * One Actor per mesh row; rows named "null" leave their slot null.
     */
    public Actor[] partModels;
    /**
     * Chosen in state 15. When true, loadAssets passes no index table to SpriteCache.loadImages
     * and loadTotal leaves out 422.
     */
    public static boolean smallModelSet = true;
    /**
     * Highlighted row of the state 15 choice, wrapping between 0 and 1.
     */
    public int modelIndex = 0;
    /**
     * Set when playMusic fails; tick then retries musicName at the end of every frame until a
     * player starts.
     */
    public boolean musicError = false;
    public static Object[][] indexData = null;
    /**
     * Code produced by the last onEvent, kept so onKey can remove the same flag.
     */
    public int keyCode=0;

    public static final RaceGame getInstance()
	{
		if (instance == null) instance = new RaceGame();
		return instance;
	}

    /**
     * Sets the starting values. screenState 0 stays idle until setActive(true) moves to the splash
     * state 3. The mode set here is later replaced by loadSettings, and musicName by each
     * playMusic call.
     */
    private RaceGame()
    {
        String[] hintText = {"* 部分性能较低的手机机型",
                "  运行时可能不会特别流畅",
                "* 本游戏具有自动存档功能",
                "  请不要在游戏自动存档时",
                "  关闭手机电源                 "};
        modelIndex = 0;
        musicError = false;
        keyCode = 0;
        screenState = 0;
        mode = 1;
        musicName = "main";
    }

    /**
     * Releases the current child screen, drops the loading-view images and picks a new tip for the
     * next loading view. Each screen switch in tick copies what it needs out of currentScreen
     * before calling this, since currentScreen is null afterwards.
     */
    public final void releaseResources() {
        if (this.currentScreen != null) {
            this.currentScreen.release();
            this.currentScreen = null;
        }
        if (backImage != null) {
            this.backImage = null;
        }
        if (modelImage != null) {
            this.modelImage = null;
        }
        if (billImage != null) {
            this.billImage = null;
        }
        if(soundSet != null){
        	soundSet = null;
        }
        BaseScreen.pickRandomTip();
    }

    /**
     * Loads the strings, the mesh and tex tables and the fixed images, and sets loadTotal from
     * smallModelSet. It returns false only when the strings fail; a failed mesh or tex load leaves
     * that field as it was.
     */
    public final boolean loadResources()
    {
    	//判断语言
        DataLoader dataLoader = DataLoader.getInstance();
        if (!loadStrings("chs")) return false;
        if (dataLoader.load(resourcePaths[3] + "mesh", "cwa"))
        {
            this.meshData = dataLoader.toArray();
            dataLoader.reset();
        }
        if (dataLoader.load(resourcePaths[3] + "tex", "cwa"))
        {
          this.texData_disk = dataLoader.toArray()[0];
          dataLoader.reset();
        }
        // With 20 mesh rows, the small set gives 20 + 12 + 31 = 63 steps and the full set gives
        // 485.
        if(smallModelSet)
			loadTotal = meshData.length + 12 + 31;
        else
        	loadTotal = meshData.length + 12 + 422 + 31;
        this.appLogo = SpriteCache.loadImageFile("cwa");
        this.caution = SpriteCache.loadImageFile("caution");
        this.bgImage = SpriteCache.loadImageFile("bg");
        this.soundSet = SpriteCache.loadImageFile("sound");
        this.backImage = SpriteCache.loadImageFile("back");
        this.modelImage = SpriteCache.loadImageFile("model");
        this.billImage = SpriteCache.loadImageFile("bill");
        return true;
    }

    /**
     * Advances one frame by dt milliseconds. commitFlags runs first so every isSet test below sees
     * this frame's input. Each case either waits for a flag or timer, or builds the next screen
     * and enters state 8. A failed screen load calls returnToMenu, which deactivates the game.
     */
    public final void tick(int dt) {
        if (!active) return;
        commitFlags();

        switch(this.screenState) {
		// Paused: waits for flag 262144, then resumes.
		case 2:
			if (isSet(262144))
				resume();
			break;
		case 3:
			  // Splash: frameTimer wraps at 3000. With dt of 50, the load starts on the 41st
			  // frame, when the timer reaches 2050; success moves on to the logo state 7.
			  this.frameTimer = (this.frameTimer + dt) % 3000;
			  if (this.frameTimer > 2000)
				{
				  BaseScreen.loadConfig();
				  if (loadResources()) {
					  this.frameTimer = 0;
					  splashImage = null;
					  System.gc();
					  setState((byte)7);
				  }
				  else{
					  returnToMenu();
				  }
				}
			  break;
		// Exit prompt: flag 131072 quits, and flag 262144 returns to the state saved before the
		// prompt.
		case 4:
			if (isSet(131072)) {
				returnToMenu();
			} else if (isSet(262144)) {
				resume();
			}
			break;
		// Caution screen: frameTimer only drives the blink in render, and flag 1 moves on to
		// loading.
		case 5:
			this.frameTimer = (this.frameTimer + dt) % 1000;
			if (isSet(1))
		    {
				  setState((byte)14);
		    }
			break;
		// Sound prompt: one flag sets music level 2 and the other leaves music off; both go on to
		// loading.
		case 6:
			if (isSet(131072)) {
				setVolume(2);
				setState((byte)14);
			} else if (isSet(262144)) {
				setVolume(0);
				setState((byte)14);
			}
			break;
		// Shows the logo for just over 2000 ms, then drops it before the caution screen.
		case 7:
			this.frameTimer = (this.frameTimer + dt) % 4000;
			if (this.frameTimer > 2000){
				this.appLogo = null;
				setState((byte)5);
			}
			break;
		case 8:
			this.currentScreen.update(dt);
			break;
		// Builds the main menu with no input data.
		case 9:
			BaseScreen.setTip(6);
	        releaseResources();
	        this.currentScreen = new MenuScreen();
	        if (this.currentScreen.loadData((byte[])null)) {
	            setChild(this.currentScreen);
	            setState((byte)8);
	            playMusic("main");
	        }else{
	        	returnToMenu();
	        }
			break;
		// Builds the cup menu. When returning from a race, the RaceScene result is packed first
		// because releaseResources discards the screen. raceType 1 gives five bytes led by 12,
		// followed by type, track, tier and position. Types 2 and 3 give two bytes led by 1 or 23.
		// Any other type leads with 1 on a first run, or 6 otherwise. With no current screen, as
		// after state 12, loadData receives null.
		case 10:
			byte[] screenData = null;
	        if (this.currentScreen != null)
	        {
	          byte raceType;
	          if ((raceType = ((RaceScene)this.currentScreen).raceType) == 1)
	          {
	            screenData = new byte[5];
	            screenData[0] = 12;
	            screenData[1] = raceType;
	            screenData[2] = ((RaceScene)this.currentScreen).trackIndex;
	            screenData[3] = ((RaceScene)this.currentScreen).tier;
	            screenData[4] = ((RaceScene)this.currentScreen).playerPosition;
	          }
	          else if (raceType == 2)
	          {
	            screenData = new byte[2];
	            screenData[0] = 1;
	            screenData[1] = -1;
	          }
	          else if (raceType==3)
	          {
	            screenData = new byte[2];
	            screenData[0] = 23;
	            screenData[1] = -1;
	          }
	          else
	          {
	            screenData = new byte[2];
	            if (this.options.firstRun) {
	              screenData[0] = 1;
	            }else{
	              screenData[0] = 6;
	            }
	            screenData[1] = -1;
	          }
	        }
	        releaseResources();
	        this.currentScreen = new CupMenu();
	        if (this.currentScreen.loadData(screenData))
	        {
	          if (this.needsRefresh) {
	            this.options.refresh();
	          }
	          setChild(this.currentScreen);
	          setState((byte)8);
	          playMusic("main");
	        }else{
	        	returnToMenu();
	        }
	        break;
		// Starts a race. The ten CupMenu choices are copied into bytes before releaseResources
		// drops the menu; RaceScene then receives them, and a track named from randomInt(4) plays.
		case 11:
			  if (this.currentScreen != null)
				{
				  byte[] bytes = new byte[10];
				  bytes[0] = ((CupMenu)this.currentScreen).pendingAction;
				  bytes[1] = ((CupMenu)this.currentScreen).mode;
				  bytes[2] = ((CupMenu)this.currentScreen).cupSlot;
				  bytes[3] = ((CupMenu)this.currentScreen).carId;
				  bytes[4] = ((CupMenu)this.currentScreen).engineLevel;
				  bytes[5] = ((CupMenu)this.currentScreen).brakeLevel;
				  bytes[6] = ((CupMenu)this.currentScreen).damperB;
				  bytes[7] = ((CupMenu)this.currentScreen).initialGrip;	
				  bytes[8] = ((CupMenu)this.currentScreen).carIndex;
				  bytes[9] = ((CupMenu)this.currentScreen).itemCost;
				  releaseResources();
				  this.currentScreen = new RaceScene();
				  if (this.currentScreen.loadData(bytes))
				   {
					  setChild(this.currentScreen);
				      setState((byte)8);
				      musicName = (""+randomInt(4));
				      playMusic(musicName);
				  }else{
					  returnToMenu();
				  }
				}else
					returnToMenu();
			  break;
		// Drops the current screen, so state 10 on the next frame finds none and passes null to
		// the cup menu.
		case 12:
			this.currentScreen.release();
	        this.currentScreen = null;
	        setState((byte)10);
			break;
		// Builds the RaceStage screen with no input data.
		case 13:
			releaseResources();
			this.currentScreen = new RaceStage();
			if(this.currentScreen.loadData((byte[])null)){
				setChild(this.currentScreen);
			    setState((byte)8);
			    musicName = (""+randomInt(4));
			    playMusic(musicName);
			}else{
			    returnToMenu();
			}
			break;
		 // Asset loading blocks inside this frame, so a timer runs RepaintTask every 100 ms,
		 // starting after 10 ms. Both the task and the timer are cancelled whether loading
		 // succeeded or not.
		 case 14:
		        BaseScreen.setTip(5);
		  	Timer timer = new Timer();
		  	TimerTask task = new RepaintTask();   
		  	timer.schedule(task, 10, 100);
		    if (!loadAssets()){
		    	returnToMenu();
		    }
		    task.cancel();
		    timer.cancel();
		    if (!active) break;	// the failed load above has quit already (state 1)
			// A skipIntro of 1 goes to the main menu state 9; any other value builds the cup menu
			// in state 10.
			if (this.skipIntro == 1)
				{
				  setState((byte)9);
	            }
	            else
	            {
	            	setState((byte)10);
	            }
			break;
		 // Device choice: flag 131072 confirms, and only row 1 (the full set) passes through the
		 // sound prompt state 6. loadTotal is recomputed because loadResources fixed it from the
		 // earlier smallModelSet value. Flags 8448 and 4100 move the row with wraparound, so 1 + 1
		 // gives 0 and 0 - 1 gives 1.
		 case 15:{
			 if (isSet(131072)) {
					if(this.modelIndex == 0)	//机型尺寸设置
					{
						smallModelSet = true;
						loadTotal = meshData.length + 12 + 31;
						setState((byte)14);
					}else{
						smallModelSet = false;
						loadTotal = meshData.length + 12 + 422 + 31;	
						setState((byte)6);
					}
				}
			  else if(isSet(8448))
			  {
				    modelIndex++;
				    if (modelIndex > 1) {
			      		modelIndex = 0;
				    }
			   }
			  else if (isSet(4100))
			  {
				    modelIndex--;
				    if (modelIndex < 0) {
				    	modelIndex = 1;
				    }
			  }	 
			 break;
		}
		// Starts a race from fixed setup bytes around the CupMenu's chosen cupSlot, taking bytes 8
		// and 9 from trackData[2][2]. It needs trackData loaded and a CupMenu as the current
		// screen.
		case 16:{
			if(this.currentScreen != null){
				byte[] raceData = new byte[10]; 
				raceData[0] = 3; 
				raceData[1] = 2;		//选择杯赛
				raceData[2] = ((CupMenu)this.currentScreen).cupSlot;	//选则哪一个赛杯
				raceData[3] = 2;
				raceData[4] = 0;
				raceData[5] = 0;
				raceData[6] = 3;
				raceData[7] = 5;
				raceData[8] = (byte)getInstance().trackData[2][2][2];
				raceData[9] = (byte)getInstance().trackData[2][2][3]; 
			
				releaseResources();
		        this.currentScreen = new RaceScene();
		        if (this.currentScreen.loadData(raceData))
		        {
		          setChild(this.currentScreen);
		          setState((byte)8);
		          playMusic(new StringBuffer().append("").append(randomInt(4)).toString());
		        }
		        else{
		        	returnToMenu();
		        }
			}
			break;
		}
		default:
			break;
		}
        // Retries a failed music start every frame; playMusic clears musicError once a player
        // starts.
        if(musicError){
        	playMusic(musicName);
        }
    }

    /**
     * Clears the screen, then draws the view for screenState. It reads fields that tick sets, so
     * each state's images must be loaded before tick enters that state.
     */
    public final void render(Graphics graphics) {
        if (!active) return;

        graphics.setColor(0);
        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        graphics.setFont(getFont());
        switch (this.screenState)
        {
        case 3:
            graphics.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            return;
        case 7:
        	// Centres the logo: on a 240-pixel screen with a 100-pixel logo, (240 - 100) >> 1
        	// gives x = 70.
        	graphics.drawImage(this.appLogo, (getScreenWidth() - this.appLogo.getWidth()) >> 1, 120, Graphics.LEFT | Graphics.TOP);
        	return;
        case 5:
	        graphics.drawImage(this.caution, 0, 0, Graphics.LEFT | Graphics.TOP);
	        graphics.setColor(0);
	        // For the first 500 ms of each 1000 ms cycle, a box is painted over part of the
	        // caution image in the clear color, so that area blinks.
	        if(frameTimer < 500)
	        graphics.fillRect(82,260,80,13);
        	break;
        case 14:
				graphics.setColor(809);
	            graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
	            graphics.drawImage(backImage, getScreenWidth() >> 1, 65, Graphics.HCENTER | Graphics.TOP);
	            graphics.drawImage(modelImage, 113, 57, Graphics.LEFT | Graphics.TOP);
	            graphics.drawImage(billImage, 16, 164, Graphics.LEFT | Graphics.TOP);
	          	// Percentage of steps done. With loadTotal 63 and 30 steps done, 30 * 100 / 63 =
	          	// 47, so message index 47 / 20 = 2 is shown. At 100 or more, the index is held at
	          	// 4.
	          	int i = (loadProgress + SpriteCache.getInstance().loadedCount)*100/loadTotal;
	            graphics.setColor(16777215);
	            BaseScreen.drawSplitText(graphics, BaseScreen.messages[((i /20)>=5?4:(i /20))], 22, 185);
	            graphics.setColor(16763904);
	            String str;
	            graphics.drawString(str = (i + "%"), (getScreenWidth() - getFont().stringWidth(str)) >> 1, getScreenHeight() - 10 - getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
	            // The bar scales the same step count to the screen width: 30 of 63 steps on a
	            // 240-pixel screen gives a width of 114.
	            graphics.fillRect(0, getScreenHeight()-8, (loadProgress + SpriteCache.getInstance().loadedCount)*getScreenWidth()/loadTotal, 3);
            break;
        case 15:{
        	graphics.setColor(16711680);
            graphics.drawString("机型选择",getScreenWidth()>>1, 30, 17);
            graphics.setColor(16757760);
            graphics.drawString("N73或E50机型", getScreenWidth() >> 1, 100, 17); 
            graphics.drawString("其它机型", getScreenWidth() >> 1, 140, 17); 
            graphics.setColor(16777215);
            // The marker sits 40 pixels lower for row 1, beside the second option.
            graphics.drawString(">>>", 30, 100 + modelIndex * 40, 20);
            graphics.setColor(16711680);
            if(modelIndex == 0)
            {
	            graphics.drawString("注意: 游戏将关掉一些功能",getScreenWidth() >> 1, getScreenHeight() - 60, 17);
            }
            graphics.setColor(16777215);
            graphics.drawString("确定",2,getScreenHeight()-4,Graphics.BOTTOM|Graphics.LEFT);
            break;
        }
        // Loading views reuse loadProgress as an animation counter. Each frame it draws 0 to 7
        // copies of SpriteCache image 332, spaced 31 pixels apart, one more than the frame before.
        case 13: case 11: case 10: case 9: case 16://loading...
        	 loadProgress= (byte)((++ loadProgress)%8);
	         graphics.drawImage(bgImage, 0, 110, 20);
	         for(int j=0;j<loadProgress;j++){
	        	 graphics.drawImage(SpriteCache.getInstance().getImage(332), 13+j*31, 222, 20);
	         }
             if(currentScreen != null)
        	  currentScreen.drawMessage(graphics);
        	break;
        case 2:
            graphics.setColor(16757760);
            // Subtraction binds tighter than >>, so this is (width - text width) / 2, which
            // centres the text.
            graphics.drawString(getString(1), getScreenWidth() - getStringWidth(1) >> 1, 100, 20);
            graphics.setColor(16704523);
            graphics.drawString(getString(3), getScreenWidth() - 10 - getStringWidth(3), getScreenHeight() - 10 - getFont().getHeight(), 20);
            return;
        case 4:
            graphics.setColor(16757760);
            graphics.drawString(getString(6), getScreenWidth() - getStringWidth(6) >> 1, 150, 20);
            graphics.setColor(16704523);
            graphics.drawString(getString(4), 10, getScreenHeight() - 10 - getFont().getHeight(), 20);
            graphics.drawString(getString(5), getScreenWidth() - 10 - getStringWidth(5), getScreenHeight() - 10 - getFont().getHeight(), 20);
            return;
        case 6:
            graphics.drawImage(bgImage, 0, 110, 20);
            graphics.drawImage(soundSet, 0, 110, 20);
            graphics.setColor(13421772);
            graphics.drawString(getString(4), 10, getScreenHeight() - 10 - getFont().getHeight(), 20);
            graphics.drawString(getString(5), getScreenWidth() - 10 - getStringWidth(5), getScreenHeight() - 10 - getFont().getHeight(), 20);
        	break;
        case 8:
        	// The running screen draws itself over the cleared background.
        	currentScreen.paint(graphics);
        	break;
        default:
        	break;
        }
    }

    /**
     * Ignores any state of 17 or more and leaves both fields unchanged; otherwise it remembers the
     * old state for resume.
     */
    public final void setState(byte state)
    {
        if (state >= 17) return;
        this.previousScreen = this.screenState;
        this.screenState = state;
    }

    /**
     * Activation starts from the splash state. Deactivation goes through returnToMenu, which also
     * disposes the cached sprites.
     */
    public final void setActive(boolean activate) {
    	if(activate) startGame();
    	else returnToMenu();
    }

    /**
     * Loads the splash picture before entering state 3, because render draws it there.
     */
    public final void startGame() {
    	splashImage = Strings.createImage((byte) 6, "qq");
        setState((byte)3);
    	super.setActive(true);
    }

    /**
     * Sets state 1, which has no case in tick or render, then frees the sprite cache and
     * deactivates the base chain.
     */
    public final void returnToMenu()
    {
        setState((byte)1);
        SpriteCache.getInstance().dispose();
        super.setActive(false);
    }

    /**
     * The check stops a second pause from overwriting previousScreen with 2, which would make
     * resume return to the paused state.
     */
    public final void pause() {
        if (this.screenState != 2) {
            setState((byte)2);
            stopMusic();
        }
    }

    /**
     * Restores previousScreen directly rather than through setState, so the pause state is not
     * recorded as the state to return to.
     */
    public final void resume() {
        playMusic(musicName);
        this.screenState = this.previousScreen;
        // Only the running screen (8) opens the exit prompt (4): after a pause on the prompt, its RSK goes back to 8.
        this.previousScreen = 8;
        clearFlags();
    }

    /**
     * Steps through 0, 1, 2, 3 and back to 0. Reaching 0 stops the player; any other level
     * restarts musicName, since playMusic applies the volume only when starting.
     */
    public final void increaseVolume()
    {
        this.volume = ((byte)(this.volume + 1));
        if (this.volume > 3) {
            this.volume = 0;
        }
        if (this.volume == 0) {
            stopMusic();
        } else {
            playMusic(musicName);
        }
    }

    /**
     * Mirror of increaseVolume: from 0 it wraps to 3.
     */
    public final void decreaseVolume() {
        this.volume = ((byte)(this.volume - 1));
        if (this.volume < 0) {
            this.volume = 3;
        }
        if (this.volume == 0) {
            stopMusic();
        } else {
            playMusic(musicName);
        } 
    }
    
    /**
     * Flips between 0 and 1.
     */
    public final void toggleSoundFx() {
        this.soundFx =(byte) ((soundFx + 1)%2);
    }
    
    public final void toggleVibrate() {
    	this.vibrate = (byte) ((vibrate + 1)%2);
    }
    
    //自动存档模式
    public final void toggleAutoSave() {
        this.autoSave =(byte) ((autoSave + 1)%2);
    }
    
    //片头动画
    public final void toggleSkipIntro() {
        this.skipIntro =(byte) ((skipIntro + 1)%2);
    }

    /**
     * 切换画质
     */
    public final void cycleGraphicsLevel()
    {
        this.graphicsLevel+=1;
        if (this.graphicsLevel > 2)
        {
            this.graphicsLevel = 0;
        }
    }

    /**
     * Steps down through 2, 1 and 0, wrapping from 0 back to 2.
     */
    public final void previousGraphicsLevel() {
        this.graphicsLevel -= 1;
        if (this.graphicsLevel < 0)
            this.graphicsLevel = 2;
    }

    /**
     * 设置音量
     */
    public final void setVolume(int level)
    {
        this.volume = ((byte)level);
    }

    /**
     * 播放音乐
     */
    public final void playMusic(String fileName)
    {
        musicName = fileName;
        if (this.musicPlayer != null) stopMusic();

        if (this.volume == 0) return;

        InputStream input = null;
        try {
            input=getInstance().getClass().getResourceAsStream(resourcePaths[4] + fileName + ".mid");
            musicPlayer = Manager.createPlayer(input, "audio/midi");
            musicPlayer.realize();
            this.volumeControl = ((VolumeControl) musicPlayer.getControl("VolumeControl"));
            // Volumes 1 to 3 map to levels 30, 60 and 90 on the control's 0 to 100 scale.
            this.volumeControl.setLevel(this.volume * 30);
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
            musicError = false;
            input.close();
        } catch (MediaException ex) {
			setError(ex, "startMusic");
			musicError = true;
		} catch (Exception ex) {
			setError(ex, resourcePaths[4] + fileName + ".mid");
			musicError = true;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
				}
			}
		}
    }

    /**
     * 停止播放音乐
     */
	public final void stopMusic() {
		try {
			if (musicPlayer == null) return;
			if (musicPlayer.getState() != Player.CLOSED) {
				musicPlayer.stop();
				musicPlayer.close();
			}
			musicPlayer = null;
		} catch (MediaException ex) {
			setError(ex, "stopMusic");
		}
	}

  /**
   * Negative indexes return null; any other index reads texData_disk directly, so an index past
   * its end throws.
   */
  public final String getResourceString(int index) {
    if (index < 0) return null;
    return (String)texData_disk[index];
  }
    
    /**
     * Writes mode, soundFx, vibrate, graphicsLevel, autoSave, BaseScreen.viewMode and skipIntro as
     * single bytes, then the settings bytes, into record 1 of race_config. loadSettings reads them
     * in this same order, so the two must change together. Returns false on any storage failure.
     */
    public final boolean saveSettings()
    {
      RecordStore recordStore = null;
      byte[] arrayOfByte = null;
      try
      {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream;
        (localDataOutputStream = new DataOutputStream(localByteArrayOutputStream)).writeByte(this.mode);
        localDataOutputStream.writeByte(this.soundFx);
        localDataOutputStream.writeByte(this.vibrate);
        localDataOutputStream.writeByte(this.graphicsLevel);
        localDataOutputStream.writeByte(this.autoSave);
        localDataOutputStream.writeByte(BaseScreen.viewMode);
        localDataOutputStream.writeByte(this.skipIntro);
        for (int i = 0; i < this.settings.length; i++) {
          localDataOutputStream.writeByte(this.settings[i]);
        }
        localDataOutputStream.close();
        arrayOfByte = localByteArrayOutputStream.toByteArray();
        recordStore = RecordStore.openRecordStore("race_config", true);
        recordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
        recordStore.closeRecordStore();
      }
      catch (InvalidRecordIDException ex)
      {
        try {
          recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
          recordStore.closeRecordStore();
        } catch (Exception ex1) {
          setError(ex1, "");
          try { recordStore.closeRecordStore(); } catch (Exception ex2) {}
          return false;
        }
      } catch (Exception ex) {
        setError(ex, "");
        if (recordStore != null) {
          try { recordStore.closeRecordStore(); } catch (Exception ex1) {}
        }
        return false;
      }
      return true;
    }

    /**
     * Restores the fields written by saveSettings. A missing store, or one without record 1,
     * resets every field to its default. Any other error resets only mode and settings and keeps
     * the values read before the failure.
     */
    public final void loadSettings()
    {
        RecordStore localRecordStore = null;
        DataInputStream dataInputStream = null;
        try
        {
          dataInputStream = readRecord(localRecordStore = RecordStore.openRecordStore("race_config", false), 1);
          if (dataInputStream == null) {	// a store without its record counts as none
            localRecordStore.closeRecordStore();
            throw new RecordStoreNotFoundException();
          }
          this.mode = dataInputStream.readByte();
          this.soundFx = dataInputStream.readByte();
          this.vibrate = dataInputStream.readByte();
          this.graphicsLevel = dataInputStream.readByte();
          this.autoSave = dataInputStream.readByte();
          BaseScreen.viewMode = dataInputStream.readByte();
          this.skipIntro = dataInputStream.readByte();
          // Always eight bytes, whatever length was saved.
          this.settings = new byte[8];
          for (int i = 0; i < this.settings.length; i++) {
            this.settings[i] = dataInputStream.readByte();
          }
          dataInputStream.close();
          localRecordStore.closeRecordStore();
        }
        catch (RecordStoreNotFoundException ex) {
        	mode = 0;
          soundFx = 1;
          vibrate = 0;
          graphicsLevel = 0;
          autoSave = 0;
          BaseScreen.viewMode = 0;
          skipIntro = 0;
          settings = new byte[8];
        }
        catch (Exception ex) {
          setError(ex, "");
          try {
            if (dataInputStream != null) dataInputStream.close();
            if (localRecordStore != null) localRecordStore.closeRecordStore();
          } catch (Exception ex1) {}
          mode = 0;
          settings = new byte[8];
        }
    }

    /**
     * Wraps the bytes of one record in a DataInputStream. A null store or a record store error
     * gives null, which loadSettings treats as no saved data.
     */
    public static final DataInputStream readRecord(RecordStore paramRS, int paramInt)
    {
        if (paramRS == null) return null;
        try {
        	return new DataInputStream(new ByteArrayInputStream(paramRS.getRecord(paramInt)));
        } catch (RecordStoreNotOpenException ex) {
			setError(ex, "");
		} catch (InvalidRecordIDException ex) {
			setError(ex, "");
		} catch (RecordStoreException ex) {
			setError(ex, "");
		}
    		return null;
    }
    
    /**
     * Loads the data tables in a fixed order and adds one to loadProgress after each, so the state
     * 14 bar advances while the repaint timer runs. Only the ui table is required: if it fails,
     * the method returns false before options and settings load. Any other failed table leaves its
     * field unchanged.
     */
    private boolean loadAssets(){
        DataLoader dataLoader;
        
        if ((dataLoader = DataLoader.getInstance()).load(resourcePaths[3] + "app", "2d")) {
          this.appSprites = dataLoader.twoD;
          dataLoader.reset();
        }
        loadProgress++;
        
       if (dataLoader.load(resourcePaths[5] + "png/" + "index", "cwa")){
        	 indexData = dataLoader.toArray();
             dataLoader.reset();	
         }
         loadProgress++;
         if (dataLoader.load(resourcePaths[3] + "cars", "2d"))
         {
           this.carSprites = dataLoader.twoD;
           dataLoader.reset();
         }
         loadProgress++;

         if (dataLoader.load(resourcePaths[3] + "tools", "2d"))
         {
           this.toolSprites = dataLoader.twoD;
           dataLoader.reset();
         }
         loadProgress++;
         
         if (dataLoader.load(resourcePaths[3] + "areas", "3d"))
         {
           this.areaData = dataLoader.threeD;
           dataLoader.reset();
         }
         loadProgress++;
         
         if (dataLoader.load(resourcePaths[3] + "cups", "3d"))
         {
           this.cupData = dataLoader.threeD;
           dataLoader.reset();
         }
         loadProgress++;
         if (dataLoader.load(resourcePaths[3] + "tracks", "3d"))
         {
           this.trackData = dataLoader.threeD;
           dataLoader.reset();
         }
         loadProgress++;
         // The small set passes no index table; the full set uses indexData[0], which the index
         // table load above must have filled.
         if(smallModelSet)
        	 SpriteCache.getInstance().loadImages(null,422);
         else
        	 SpriteCache.getInstance().loadImages(indexData[0],422);
        loadProgress++;
        if (dataLoader.load(resourcePaths[3] + "ui", "cwa"))
        {
          Object[][] uiData = dataLoader.toArray();
          dataLoader.reset();
          SpriteCache.getInstance().loadSprites("ui", uiData[0]);
          loadProgress++;
        }
        else
        {
          return false;
        }
        if (dataLoader.load(resourcePaths[3] + "shop", "2d")){
          shopSprites = dataLoader.twoD;
          dataLoader.reset();
        }
        loadProgress++;
        if (dataLoader.load(resourcePaths[3] + "effect", "3d"))
        {
          short[][][] effectData = dataLoader.threeD;
          effectLayer = new EffectLayer();
          effectLayer.setName("eft");
          effectLayer.setEffectData(effectData);
          dataLoader.reset();
        }
        loadProgress++;
        
        // Each named mesh row becomes an Actor whose frame ids run from its first id to its last,
        // inclusive: first 10 and last 13 give ids 10, 11, 12 and 13.
        this.partModels = new Actor[this.meshData.length];
            
        for (int i = 0; i < this.meshData.length; i++)
        {
          String str = (String)this.meshData[i][1];
          if (!"null".equals(str))
          {
            short firstId = ((Integer)this.meshData[i][2]).shortValue();
            short lastId = ((Integer)this.meshData[i][3]).shortValue();
            short[] ids = new short[lastId - firstId + 1];
            for (int j = 0; j < ids.length; j++){
              ids[j] = (short)(firstId + j);
            }
            this.partModels[i] = new Actor();
            this.partModels[i].setName(str);
            this.partModels[i].setFrameIds(ids);
            loadProgress++;
          }
        }
        // Options and saved settings load last, so loadSettings replaces the constructor's mode
        // and the setting fields.
        this.options = new Options();
        this.options.load();
        loadProgress++;
        loadSettings();
        return true;
    }

    /**
     * Maps a touch point to a key code and raises it as a flag. The strip from y 280 to 320 splits
     * by x into 0 to 80, 80 to 160 and 160 to 240, with x 80 and 160 going to the outer ranges.
     * Two boxes spanning x 205 to 238 sit above the strip. The point (100, 300) gives 48; a point
     * outside every region leaves keyCode at its previous value.
     */
    public final void onEvent(int x, int y) {
      if ((x >= 0) && (x <=80) && (y >= 280) && (y <=320)) {
        this.keyCode = -21;
      }else if ((x >=160) && (x <=240) && (y >=280) && (y <=320)) {
    	  this.keyCode = -22;
      }else if ((x > 80) && (x < 160) && (y >= 280) && (y <= 320)) {
        this.keyCode = 48;
      }else if( (x > 205) && (x < 238) && (y > 209) && (y < 243)) {
    	  keyCode = 55;
      } else if((x > 205) && (x < 238) && (y > 246) && (y < 281)){
    	  keyCode = 57;
      }
      System.out.println(" key = "+keyCode);
      instance.addFlag(keyCode);
  }

  /**
   * Clears the flag raised by the last onEvent and resets keyCode to 0. The x and y arguments are
   * not read.
   */
  public final void onKey(int x, int y)
  {
    instance.removeFlag(keyCode);
    keyCode=0;
  }
}
