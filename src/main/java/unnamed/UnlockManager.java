/*
 * Tracks a table of achievement rules loaded from the "trophy" data file, checks them against the
 * current game state and pays a money reward the first time each one is met. A single shared
 * instance is created on first request; its constructor loads the rules, binds the earned flags to
 * the profile options and prepares the "unlock" panel. update is meant to be called every frame
 * with the elapsed time: it tests each unearned rule, fills in and shows the panel on success, and
 * then drives the panel's slide-in, hold and slide-out from a countdown. getTotal and
 * getEarnedTotal sum the rules' fifth column over all rules or only the earned ones.
 */
package unnamed;

public final class UnlockManager extends Strings
{
    /**
     * Created lazily by getInstance, so the first call decides when the rule file is loaded and
     * the panel is fetched.
     */
    private static UnlockManager instance = null;
    /**
     * One row per rule; update reads column 0 as a string id, column 1 as the condition type,
     * column 2 as its threshold and column 3 as the reward in hundreds; column 4 is only summed by
     * the two total methods.
     */
    public short[][] rules;
    /**
     * Same array object as options.trophies, so setting an entry to 1 here changes the profile
     * directly; index i matches rules row i.
     */
    public byte[] done;
    /**
     * Cleared by reset and fetched again by update, which keeps working after the sprite cache has
     * been rebuilt.
     */
    private ElementGroup panel;
    /**
     * Counts down by deltaTime from 5000 after an unlock; its value selects the panel's slide-in,
     * hold or slide-out phase.
     */
    private int cooldown;
    
    public static final UnlockManager getInstance()
    {
        if (UnlockManager.instance == null) {
            UnlockManager.instance = new UnlockManager();
        }
        return UnlockManager.instance;
    }
    
    /**
     * The rules table must be loaded before the flag array is sized, because the flag array's
     * length is taken from the rule count.
     */
    private UnlockManager() {
        final DataLoader dataLoader;
        if ((dataLoader = DataLoader.getInstance()).load(String.valueOf(resourcePaths[3]) + "trophy", "2d")) {
            this.rules = dataLoader.twoD;
            // The loader is reset only after the table reference has been copied into rules.
            dataLoader.reset();
        }
        // The profile keeps the flags, so they are saved and loaded with it.
        final Options options = RaceGame.getInstance().options;
        // A missing array or one of another length is replaced by a new zeroed array, which drops
        // any earned flags; for example a saved array of 18 entries against a table of 20 rules
        // becomes 20 zeros.
        if (options.trophies == null || options.trophies.length != this.rules.length) {
            options.trophies = new byte[this.rules.length];
        }
        this.done = options.trophies;
        (this.panel = SpriteCache.getInstance().getSprite("unlock")).loaded = true;
        this.panel.getChild("st0").getChild(0).getChild("st1").color = 16776960;
    }
    
    /**
     * Works on the existing instance without creating one; the next update call fetches the panel
     * again because it is null.
     */
    public static final void reset() {
        UnlockManager.instance.panel = null;
    }
    
    /**
     * Adds column 4 of every rule whether earned or not; for example rows with 10, 20 and 30 give
     * 60.
     */
    public final int getTotal() {
        int total = 0;
        for (int i = 0; i < this.rules.length; ++i) {
            total += this.rules[i][4];
        }
        return total;
    }
    
    /**
     * Adds column 4 only where the flag is exactly 1; with values 10, 20, 30 and flags {1, 0, 1}
     * the result is 40.
     */
    public final int getEarnedTotal() {
        int earned = 0;
        for (int i = 0; i < this.rules.length; ++i) {
            if (this.done[i] == 1) {
                earned += this.rules[i][4];
            }
        }
        return earned;
    }
    
    /**
     * Returns true when at least one rule was earned during this call; the countdown and panel
     * animation are also advanced here.
     */
    public final boolean update(final int deltaTime) {
        boolean unlocked = false;
        // While the options report locked, nothing is checked and the countdown is not advanced
        // either, so the panel animation pauses.
        if (RaceGame.getInstance().options.isLocked) {
            return false;
        }
        // The same setup as the constructor, repeated here because reset can leave the panel null.
        if (this.panel == null) {
            (this.panel = SpriteCache.getInstance().getSprite("unlock")).loaded = true;
            this.panel.getChild("st0").getChild(0).getChild("st1").color = 16776960;
        }
        for (int i = 0; i < this.done.length; ++i) {
            // Rules are only tested while the panel's selected flag is clear, so no new rule is
            // tested while that flag is set.
            if (!this.panel.selected) {
                if (this.done[i] != 1) {
                    // The label's x is read before any setLabel call so it can be written back
                    // after an unlock.
                    final short labelX = this.panel.getChild("st0").getChild(0).getChild("st2").x;
                    // Each case checks one kind of condition; on success it marks the flag, writes
                    // the rule's text and reward into the panel and adds column 3 times 100 to the
                    // money, e.g. a value of 5 shows and pays 500. Types without a case never
                    // unlock.
                    switch (this.rules[i][1]) {
                        default: {
                            break;
                        }
                        case 0: {
                            // Type 0 needs a race in progress and the player car's speed strictly
                            // above the threshold.
                            if (RaceGame.getInstance().currentScreen instanceof RaceScene) {
                                final RaceScene raceScene;
                                if ((raceScene = (RaceScene)RaceGame.getInstance().currentScreen).playerCar.getSpeed() > this.rules[i][2]) {
                                    this.done[i] = 1;
                                    this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                    this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                    RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                    unlocked = true;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // Type 1 is met when the current car's carIndex equals the threshold
                            // value.
                            if (RaceGame.getInstance().options.getCar().carIndex == this.rules[i][2]) {
                                this.done[i] = 1;
                                this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                unlocked = true;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            // Types 2 to 4 and 11 are only tested on the cup menu when its
                            // stateCode is 10, and each looks at every car up to carCount.
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                final CupMenu cupMenu;
                                if ((cupMenu = (CupMenu)RaceGame.getInstance().currentScreen).stateCode == 10) {
                                    final Options options = RaceGame.getInstance().options;
                                    final short[][] toolSprites = RaceGame.getInstance().toolSprites;
                                    for (int j = 0; j < options.carCount; ++j) {
                                        // Met if any owned car has any one of its front,
                                        // front-left or rear rows with a toolSprites column-4
                                        // value above the threshold; the inner break stops at the
                                        // first such car.
                                        if (toolSprites[options.getCar(j).frontRow][4] > this.rules[i][2] || toolSprites[options.getCar(j).frontLeftRow][4] > this.rules[i][2] || toolSprites[options.getCar(j).rearRow][4] > this.rules[i][2]) {
                                            this.done[i] = 1;
                                            this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                            this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                            RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                            unlocked = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                final CupMenu cupMenu;
                                if ((cupMenu = (CupMenu)RaceGame.getInstance().currentScreen).stateCode == 10) {
                                    final Options options = RaceGame.getInstance().options;
                                    final short[][] toolSprites = RaceGame.getInstance().toolSprites;
                                    for (int k = 0; k < options.carCount; ++k) {
                                        // Like type 2 but looks only at the grip row's column-4
                                        // value.
                                        if (toolSprites[options.getCar(k).gripRow][4] > this.rules[i][2]) {
                                            this.done[i] = 1;
                                            this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                            this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                            RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                            unlocked = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                final CupMenu cupMenu;
                                if ((cupMenu = (CupMenu)RaceGame.getInstance().currentScreen).stateCode == 10) {
                                    final Options options = RaceGame.getInstance().options;
                                    final short[][] toolSprites = RaceGame.getInstance().toolSprites;
                                    for (int l = 0; l < options.carCount; ++l) {
                                        // Unlike type 2, all three rows of a single car must equal
                                        // the threshold exactly.
                                        if (toolSprites[options.getCar(l).frontRow][4] == this.rules[i][2] && toolSprites[options.getCar(l).frontLeftRow][4] == this.rules[i][2] && toolSprites[options.getCar(l).rearRow][4] == this.rules[i][2]) {
                                            this.done[i] = 1;
                                            this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                            this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                            RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                            unlocked = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                // Type 5 is met as soon as any cup has a nonzero value in column 1
                                // of its result row.
                                for (int cup = 0; cup < RaceGame.getInstance().options.cupResults.length; ++cup) {
                                    if (RaceGame.getInstance().options.cupResults[cup][1] != 0) {
                                        this.done[i] = 1;
                                        this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                        this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                        RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                        unlocked = true;
                                        break;
                                    }
                                }
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                // Type 6 takes the area index from the threshold column; the local
                                // done below hides the field, so the flag is written through
                                // this.done.
                                final short areaIndex = this.rules[i][2];
                                boolean done = true;
                                // The last entry of the area is not checked; with 4 entries only
                                // the first 3 cups are tested, and an area with a single entry
                                // passes at once.
                                for (int entry = 0; entry < RaceGame.getInstance().areaData[areaIndex].length - 1; ++entry) {
                                    final short cupIndex = RaceGame.getInstance().areaData[areaIndex][entry][0];
                                    if (RaceGame.getInstance().options.cupResults[cupIndex][1] == 0) {
                                        done = false;
                                        break;
                                    }
                                }
                                if (done) {
                                    this.done[i] = 1;
                                    this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                    this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                    RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                    unlocked = true;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 7: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                // The sum of columns 1 to 3 builds up cup by cup and the rule
                                // fires at the first cup where it reaches the threshold; with
                                // threshold 5 and per-cup sums 2, 0 and 3 it fires on the third
                                // cup.
                                int resultSum = 0;
                                for (int cup = 0; cup < RaceGame.getInstance().options.cupResults.length; ++cup) {
                                    resultSum = resultSum + RaceGame.getInstance().options.cupResults[cup][1] + RaceGame.getInstance().options.cupResults[cup][2] + RaceGame.getInstance().options.cupResults[cup][3];
                                    if (resultSum >= this.rules[i][2]) {
                                        this.done[i] = 1;
                                        unlocked = true;
                                        this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                        this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                        RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                        break;
                                    }
                                }
                                break;
                            }
                            break;
                        }
                        case 8: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                boolean done = true;
                                // Every cup except the last four must have a nonzero column 0; if
                                // there are four cups or fewer the loop is skipped and the rule is
                                // met.
                                for (int cup = 0; cup < RaceGame.getInstance().options.cupResults.length - 4; ++cup) {
                                    if (RaceGame.getInstance().options.cupResults[cup][0] == 0) {
                                        done = false;
                                        break;
                                    }
                                }
                                if (done) {
                                    this.done[i] = 1;
                                    this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                    this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                    RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                    unlocked = true;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 9: {
                            // Types 9, 10 and 48 are only tested on the cup menu, against the
                            // level, the options' completed check and the car count respectively.
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu && RaceGame.getInstance().options.level == 10) {
                                this.done[i] = 1;
                                this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                unlocked = true;
                                break;
                            }
                            break;
                        }
                        case 10: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu && RaceGame.getInstance().options.isCompleted()) {
                                this.done[i] = 1;
                                this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                unlocked = true;
                                break;
                            }
                            break;
                        }
                        case 11: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                final CupMenu cupMenu;
                                if ((cupMenu = (CupMenu)RaceGame.getInstance().currentScreen).stateCode == 10) {
                                    final Options options = RaceGame.getInstance().options;
                                    for (int car = 0; car < options.carCount; ++car) {
                                        // Unlike type 3, the grip row index itself is compared
                                        // with the threshold, not a value looked up through
                                        // toolSprites.
                                        if (options.getCar(car).gripRow == this.rules[i][2]) {
                                            this.done[i] = 1;
                                            this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                            this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                            options.addMoney(this.rules[i][3] * 100);
                                            unlocked = true;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 12: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu) {
                                final Options options = RaceGame.getInstance().options;
                                int totalPrice = 0;
                                // Car prices add up until the total reaches the threshold times
                                // 10000; a threshold of 3 needs 30000.
                                for (int car = 0; car < options.carCount; ++car) {
                                    totalPrice += options.getCar(car).price;
                                    if (totalPrice >= this.rules[i][2] * 10000) {
                                        this.done[i] = 1;
                                        this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                        this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                        options.addMoney(this.rules[i][3] * 100);
                                        unlocked = true;
                                        break;
                                    }
                                }
                                break;
                            }
                            break;
                        }
                        case 47: {
                            if (RaceGame.getInstance().currentScreen instanceof RaceScene) {
                                byte state;
                                // Type 47 needs the race screen with stateCode 2 and a player car
                                // whose collided flag is clear.
                                if ((state = RaceGame.getInstance().currentScreen.stateCode) == 2 && !((RaceScene)RaceGame.getInstance().currentScreen).playerCar.collided) {
                                    this.done[i] = 1;
                                    this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                    this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                    RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                    unlocked = true;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 48: {
                            if (RaceGame.getInstance().currentScreen instanceof CupMenu && RaceGame.getInstance().options.carCount == 10) {
                                this.done[i] = 1;
                                this.panel.getChild("st0").getChild(0).getChild("st1").setText(this.getString(this.rules[i][0]));
                                this.panel.getChild("st0").getChild(0).getChild("st2").setLabel(13, String.valueOf(this.rules[i][3] * 100), 6, 8);
                                RaceGame.getInstance().options.addMoney(this.rules[i][3] * 100);
                                unlocked = true;
                                break;
                            }
                            break;
                        }
                    }
                    // unlocked is not cleared between rules, so once set this block runs again for
                    // each later rule the loop still tests, restarting the countdown.
                    if (unlocked) {
                        this.cooldown = 5000;
                        // Writes back the x read before setLabel, replacing whatever position
                        // setLabel left.
                        this.panel.getChild("st0").getChild(0).getChild("st2").setX(labelX);
                        SpriteCache.getInstance().setActive("unlock", true);
                    }
                }
            }
        }
        // slide the panel up from the bottom edge (y 320) to y 248, hold it, then slide it down before hiding it
        if (this.panel.selected) {
            // The multiplication comes before the integer division so small steps still move the
            // panel; at a countdown of 4500 y is 320 - 72 * 500 / 1000 = 284, while at 4990 it is
            // still 320.
            if (this.cooldown > 4000) {
                this.panel.getChild("st0").setY((short)(320 - 72 * (5000 - this.cooldown) / 1000));
            }
            else if (this.cooldown > 1000) {
                // Between 4000 and 1000 the panel holds at its top position.
                this.panel.getChild("st0").setY((short)248);
            }
            else if (this.cooldown > 0) {
                // The mirror of the slide-in: a countdown of 500 gives y 284 and values near 0
                // approach 320.
                this.panel.getChild("st0").setY((short)(320 - 72 * this.cooldown / 1000));
            }
            else {
                // Once the countdown reaches 0 or below the panel is deactivated.
                SpriteCache.getInstance().setActive("unlock", false);
            }
            // The countdown can go below zero; a later unlock sets it back to 5000.
            this.cooldown -= deltaTime;
        }
        return unlocked;
    }
}
