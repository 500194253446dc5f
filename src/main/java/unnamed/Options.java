package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The player profile: wallet, level and experience, garage, parts inventory, the cup in progress,
 * cup and track records, flags and the trophies. It is kept in record 1 of the record store
 * "race_profile" as one DataOutputStream record, in the field order of save(). Build it after the
 * tables are loaded (carSprites, toolSprites, areaData, cupData, trackData), as the sizes and a new
 * profile's car come from them.
 */
public final class Options {
    private static final String STORE = "race_profile";
    public static final int MAX_ITEMS = 40;
    public static final int MAX_CARS = 10;
    public static final int MAX_LEVEL = 10;

    public int gold;
    public int level;
    /**
     * Experience inside the current level, 0..progressMax().
     */
    public int progress;

    /**
     * Parts held: tools.2d rows in items[0..itemCount-1].
     */
    public int itemCount;
    private short[] items = new short[MAX_ITEMS];

    /**
     * Garage: cars[0..carCount-1]; currentCar is the slot raced with.
     */
    public int carCount;
    private CarModel2[] cars = new CarModel2[MAX_CARS];
    public byte currentCar;

    /**
     * The cup in progress (-1 = none), the stage reached in it, the worst top-3 placing so far
     * (0 = none), its prize pool and its lottery odds row.
     */
    public byte currentCup;
    public byte cupRound;
    public byte bestPosition;
    public int cash;
    public byte rank;

    /**
     * Per cup: [0] times cleared (finished in the top 3), [1..3] 1st/2nd/3rd places.
     */
    public int[][] cupResults;
    /**
     * Best cup prize taken, per cup.
     */
    public int[] prizes;
    /**
     * Per area, 4 blocks of one entry per track: best lap in ms of either direction ([t], [len+t],
     * -1 = none), then the car of that lap ([2len+t], [3len+t], -1 = none).
     */
    public int[][] bestTimes;

    public byte finished;
    public byte progressFlag;
    public boolean firstRun;
    public boolean isLocked;
    public boolean useDefaultPrize;
    private boolean premium;
    /**
     * UnlockManager.done; UnlockManager takes this array as its own, so it is saved here.
     */
    public byte[] trophies;

    public Options() {
        reset();
    }

    /**
     * A new profile: level 1, no money, car 0 of cars.2d with its default parts, no records.
     */
    private void reset() {
        RaceGame game = RaceGame.getInstance();
        this.gold = 0;
        this.level = 1;
        this.progress = 0;
        this.itemCount = 0;
        this.carCount = 0;
        this.currentCar = 0;
        addCar(0);
        this.currentCup = -1;
        this.cupRound = -1;
        this.bestPosition = 0;
        this.cash = 0;
        this.rank = 0;
        this.cupResults = new int[game.cupData.length][4];
        this.prizes = new int[game.cupData.length];
        this.bestTimes = new int[game.trackData.length][];
        for (int a = 0; a < this.bestTimes.length; a++) {
            this.bestTimes[a] = new int[game.trackData[a].length * 4];
            for (int i = 0; i < this.bestTimes[a].length; i++) {
                this.bestTimes[a][i] = -1;
            }
        }
        this.finished = 0;
        this.progressFlag = 0;
        this.firstRun = true;
        this.isLocked = false;
        this.useDefaultPrize = false;
        this.premium = false;
        this.trophies = null;
    }

    /**
     * Reads the saved profile. Without one, the new profile from the constructor stays; a record
     * that cannot be read gives a new profile too.
     */
    public final void load() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            this.gold = in.readInt();
            this.level = in.readInt();
            this.progress = in.readInt();
            this.carCount = 0;
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                CarModel2 car = newCar(in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readShort());
                car.autoBoost = in.readBoolean();
                this.cars[this.carCount++] = car;
            }
            this.currentCar = in.readByte();
            this.itemCount = in.readShort();
            for (int i = 0; i < this.itemCount; i++) {
                this.items[i] = in.readShort();
            }
            this.currentCup = in.readByte();
            this.cupRound = in.readByte();
            this.bestPosition = in.readByte();
            this.cash = in.readInt();
            this.rank = in.readByte();
            n = in.readShort();
            for (int c = 0; c < n; c++) {
                for (int j = 0; j < 4; j++) {
                    this.cupResults[c][j] = in.readInt();
                }
                this.prizes[c] = in.readInt();
            }
            n = in.readShort();
            for (int a = 0; a < n; a++) {
                int len = in.readShort();
                for (int i = 0; i < len; i++) {
                    this.bestTimes[a][i] = in.readInt();
                }
            }
            this.finished = in.readByte();
            this.progressFlag = in.readByte();
            this.firstRun = in.readBoolean();
            this.premium = in.readBoolean();
            n = in.readShort();
            this.trophies = n > 0 ? new byte[n] : null;
            for (int i = 0; i < n; i++) {
                this.trophies[i] = in.readByte();
            }
            in.close();
        } catch (RecordStoreNotFoundException e) {
            // no profile saved yet
        } catch (Exception e) {
            Strings.setError(e, "Options.load");
            reset();
        }
        closeStore(store);
        this.useDefaultPrize = !this.firstRun;
    }

    public final void save() {
        this.useDefaultPrize = !this.firstRun;
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.gold);
            out.writeInt(this.level);
            out.writeInt(this.progress);
            out.writeByte(this.carCount);
            for (int i = 0; i < this.carCount; i++) {
                CarModel2 car = this.cars[i];
                out.writeShort(car.carIndex);
                out.writeShort(car.frontRow);
                out.writeShort(car.frontLeftRow);
                out.writeShort(car.rearRow);
                out.writeShort(car.gripRow);
                out.writeBoolean(car.autoBoost);
            }
            out.writeByte(this.currentCar);
            out.writeShort(this.itemCount);
            for (int i = 0; i < this.itemCount; i++) {
                out.writeShort(this.items[i]);
            }
            out.writeByte(this.currentCup);
            out.writeByte(this.cupRound);
            out.writeByte(this.bestPosition);
            out.writeInt(this.cash);
            out.writeByte(this.rank);
            out.writeShort(this.cupResults.length);
            for (int c = 0; c < this.cupResults.length; c++) {
                for (int j = 0; j < 4; j++) {
                    out.writeInt(this.cupResults[c][j]);
                }
                out.writeInt(this.prizes[c]);
            }
            out.writeShort(this.bestTimes.length);
            for (int a = 0; a < this.bestTimes.length; a++) {
                out.writeShort(this.bestTimes[a].length);
                for (int i = 0; i < this.bestTimes[a].length; i++) {
                    out.writeInt(this.bestTimes[a][i]);
                }
            }
            out.writeByte(this.finished);
            out.writeByte(this.progressFlag);
            out.writeBoolean(this.firstRun);
            out.writeBoolean(this.premium);
            int n = this.trophies == null ? 0 : this.trophies.length;
            out.writeShort(n);
            for (int i = 0; i < n; i++) {
                out.writeByte(this.trophies[i]);
            }
            out.close();
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            Strings.setError(e, "Options.save");
        }
        closeStore(store);
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                Strings.setError(e, "Options");
            }
        }
    }

    /**
     * Called after a race and after a part pack is bought: keeps what changed.
     */
    public final void refresh() {
        save();
    }

    public final void addMoney(int amount) {
        this.gold += amount;
    }

    /**
     * Counts part of a race prize in: it is added to the gold and to the experience. True when the
     * level went up, so the caller redraws the level and the gauge maximum.
     */
    public final boolean spend(int amount) {
        this.gold += amount;
        this.progress += amount;
        boolean levelUp = false;
        while (this.level < MAX_LEVEL && this.progress >= progressMax()) {
            this.progress -= progressMax();
            this.level++;
            levelUp = true;
        }
        if (this.level >= MAX_LEVEL && this.progress > progressMax()) {
            this.progress = progressMax();
        }
        return levelUp;
    }

    /**
     * Experience that completes the current level.
     */
    public final int progressMax() {
        return this.level * 2000;
    }

    /**
     * Rows of 5 in the parts list, at least the 4 shown at once.
     */
    public final int getItemCount() {
        int rows = (this.itemCount + 4) / 5;
        return rows < 4 ? 4 : rows;
    }

    /**
     * Column col of the tools.2d row of part index; -1 for a slot without a part.
     */
    public final short getItemData(int index, int col) {
        if (index < 0 || index >= this.itemCount) {
            return -1;
        }
        return RaceGame.getInstance().toolSprites[this.items[index]][col];
    }

    /**
     * False, with nothing added, when the inventory is full.
     */
    public final boolean addItem(short toolRow) {
        if (this.itemCount >= MAX_ITEMS) {
            return false;
        }
        this.items[this.itemCount++] = toolRow;
        return true;
    }

    /**
     * The parts after index move up one place.
     */
    public final void removeItem(int index) {
        if (index < 0 || index >= this.itemCount) {
            return;
        }
        for (int i = index; i < this.itemCount - 1; i++) {
            this.items[i] = this.items[i + 1];
        }
        this.itemCount--;
    }

    /**
     * Indices of the held parts of one type (tools.2d [3]: 0 paint, 1 engine, 2 turbo, 3 brakes)
     * that fit the car in the garage slot (tools.2d [2] = its cars.2d row); null if there are none.
     * For types 1..3 the tools.2d row of the part the car has fitted comes first, as the upgrade
     * screen lists it at the top.
     */
    public final short[] getItems(int type, int garageSlot) {
        short[][] tools = RaceGame.getInstance().toolSprites;
        CarModel2 car = this.cars[garageSlot];
        int carRow = car.carIndex;
        int n = 0;
        for (int i = 0; i < this.itemCount; i++) {
            if (tools[this.items[i]][3] == type && tools[this.items[i]][2] == carRow) {
                n++;
            }
        }
        if (n == 0) {
            return null;
        }
        short[] found = new short[type > 0 ? n + 1 : n];
        n = 0;
        if (type > 0) {
            found[n++] = type == 1 ? car.frontRow : type == 2 ? car.frontLeftRow : car.rearRow;
        }
        for (int i = 0; i < this.itemCount; i++) {
            if (tools[this.items[i]][3] == type && tools[this.items[i]][2] == carRow) {
                found[n++] = (short) i;
            }
        }
        return found;
    }

    public final CarModel2 getCar(int garageSlot) {
        return this.cars[garageSlot];
    }

    public final CarModel2 getCar() {
        return this.cars[this.currentCar];
    }

    private static CarModel2 newCar(int carRow, int engine, int turbo, int brakes, int paint) {
        CarModel2 car = new CarModel2();
        car.prepare(carRow);
        car.frontRow = (short) engine;
        car.frontLeftRow = (short) turbo;
        car.rearRow = (short) brakes;
        car.gripRow = (short) paint;
        return car;
    }

    /**
     * Puts a new car of the cars.2d row into the garage, with the row's default parts ([8] engine,
     * [9] turbo, [10] brakes, [12] paint). Nothing happens when the garage is full.
     */
    public final void addCar(int carRow) {
        if (this.carCount >= MAX_CARS) {
            return;
        }
        short[] row = RaceGame.getInstance().carSprites[carRow];
        this.cars[this.carCount++] = newCar(carRow, row[8], row[9], row[10], row[12]);
    }

    /**
     * False when the garage is full; the caller pays.
     */
    public final boolean tryPurchase(int carRow) {
        if (this.carCount >= MAX_CARS) {
            return false;
        }
        addCar(carRow);
        return true;
    }

    /**
     * The cup was finished in the top 3 (bestPosition holds the worst placing of its stages).
     */
    public final void completeCup(int cup) {
        this.cupResults[cup][0]++;
        if (this.bestPosition >= 1 && this.bestPosition <= 3) {
            this.cupResults[cup][this.bestPosition]++;
        }
    }

    public final void claimPrize(int cup) {
        if (this.cash > this.prizes[cup]) {
            this.prizes[cup] = this.cash;
        }
    }

    /**
     * True when the cup in progress has not been cleared.
     */
    public final boolean cupFailed() {
        return !isUnlocked(this.currentCup);
    }

    /**
     * True once every regular cup (each area's entries but the last, special one) is cleared.
     */
    public final boolean hasMoreStages() {
        short[][][] areas = RaceGame.getInstance().areaData;
        for (int a = 0; a < areas.length; a++) {
            for (int i = 0; i < areas[a].length - 1; i++) {
                if (!isUnlocked(areas[a][i][0])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether the cup has been cleared; a negative cup id (no requirement) counts as cleared.
     */
    public final boolean isUnlocked(int cup) {
        return cup < 0 || this.cupResults[cup][0] > 0;
    }

    public final boolean isCompleted() {
        return this.finished == 1;
    }

    public final boolean isPremium() {
        return this.premium;
    }

    /**
     * Price factor: the discount card takes 30% off.
     */
    public final float getMultiplier() {
        return this.premium ? 0.7f : 1.0f;
    }

    /**
     * The discount card was bought.
     */
    public final void applyBonus() {
        this.premium = true;
    }
}
