package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.World;

public final class SceneRenderer {
    private static final String[] menuLabels;
    private static final String[] hintTexts;
    private static final String[] errorTexts;
    private static final String[] leftHints;
    private static final String[] extraTexts;
    private static final String[] promptTexts;
    public static final short[] shortsA;
    public static final long[] longsD;
    public static final long[] longsE;
    public static final long[] longsV;
    public static final long[] longsA;
    public static final long[] longTable;
    public static final int[][] levelTable;
    private static int scrollOffset2;
    private static int animIndex;
    public static int[] indexesA;
    public static long timestampA;
    public static int countA;
    public static boolean flagA;
    public static byte[] bytesA;
    public static int[][] sectionTable;
    public static int pulsePhase;
    public static int scrollOffset;
    public static int[] indexesD;
    public static long levelTime;
    public static long pauseTime;
    public static int countE;
    public static int[] indexesE;
    public static int screenHeight;
    public static int centerX;
    public static int screenWidth;
    public static int[] edgeMargins;
    public static int countZ;
    public static int centerY;
    public static long bestTime;
    public static int[] levelFlags;
    public static long[] durationsB;
    public static int activeItem;
    public static int indexF;
    public static int indexU;
    public static Image[] images;
    public static int[] settings;
    public static boolean canScrollRight;
    public static GameScreen gameScreen;
    public static int selectedIndex;
    public static short[] sineTable;
    public static byte[] markers;
    public static RaceScene raceScene;
    public static SoundPlayer soundPlayer;
    public static SceneRenderer otherScreen;
    public static Renderer renderer;
    private Camera camera;
    private long[] slots;
    private int[] currY;
    private int[] codes;
    private boolean paused;
    private int[][] gridD;
    private int[][] gridE;
    private int[] currX;
    private int progressG;
    private int counter;
    private int pendingCount;
    private int phaseP;
    private int comboIndex;
    private int pendingSection;
    private World world;
    private long startTime;
    public byte[] alphaMap;
    public byte[] dataBytesE;

    private final void executeOpcode(int index) {
        if (index < 0) {
            RaceScene race = raceScene;
            int item = countE;
            boolean teardown = false;
            boolean openSequence = false;
            switch (index) {
                case -39:
                    flushSlots(-1);
                    enterSection(41);
                    break;
                case -38:
                    releaseSlots(-1);
                    enterSection(30);
                    break;
                case -37:
                    if (!this.paused) {
                        clearState();
                    }
                    enterSection(30);
                    break;
                case -36:
                    if (!race.isPhase(0)) {
                        if (!race.isPhase(1)) {
                            enterSection(30);
                            break;
                        }
                        enterSection(72);
                        break;
                    }
                    enterSection(42);
                    break;
                case -35:
                    enterSection(47 + race.selectedSlot);
                    submitSlots();
                    break;
                case -34:
                    if (race.recordResult(race.placeIndex)) {
                        if (race.isLevelComplete(race.selectedSlot)) {
                            if (race.isFinished()) {
                                otherScreen.enterSection(44);
                                break;
                            } else {
                                otherScreen.enterSection(43);
                                break;
                            }
                        } else {
                            otherScreen.enterSection(54);
                            break;
                        }
                    } else {
                        enterSection(47 + race.selectedSlot);
                        submitSlots();
                        break;
                    }
                case -33:
                    race.restoreSlotState();
                    enterSection(31 + race.stageIndex);
                    item = race.stageIndex;
                    openSequence = true;
                    break;
                case -32:
                    if (!race.isStepUnlocked(race.currentPuzzle)) {
                        race.advanceStep();
                        race.computeRanks();
                        enterSection(71);
                        break;
                    } else {
                        race.computeRanks();
                        enterSection(76);
                        break;
                    }
                case -30:
                    indexU = 0;
                    BaseCanvas.transitionTicks = 3;
                    enterSection(1);
                    clearState();
                    break;
                case -29:
                    teardown = true;
                    break;
                case -28:
                    if (!race.isPhase(1)) {
                        enterSection(31 + race.currentPuzzle);
                        break;
                    } else {
                        enterSection(1);
                        break;
                    }
                case -27:
                    race.resetLap();
                    enterSection(41);
                    break;
                case -26:
                    race.resetRound();
                    enterSection(40);
                    break;
                case -25:
                    race.resetProgress();
                    enterSection(75);
                    break;
                case -24:
                    if (!race.hasMoreStages()) {
                        enterSection(74);
                        break;
                    } else if (race.moveToNextStage()) {
                        enterSection(73);
                        clearState();
                        break;
                    } else {
                        enterSection(80);
                        break;
                    }
                case -23:
                    animIndex = item;
                    enterSection(5);
                    break;
                case -22:
                    levelFlags[3] = levelFlags[3] != 0 ? 0 : 1;
                    break;
                case -21:
                    levelFlags[2] = (levelFlags[2] + 1) % 3;
                    applyOptions();
                    break;
                case -20:
                    levelFlags[1] = levelFlags[1] != 0 ? 0 : 1;
                    if (levelFlags[1] != 1) {
                        soundPlayer.stopPlayer(0);
                    } else {
                        soundPlayer.setTone(0, 50, 9999);
                    }
                    SceneResourceLoader.collectGarbage();
                    break;
                case -19:
                    levelFlags[0] = levelFlags[0] != 0 ? 0 : 1;
                    break;
                case -18:
                    race.phase = 1;
                    if (race.canEnterPhase(1)) {
                        enterSection(77);
                        break;
                    } else {
                        race.resetProgress();
                        enterSection(75);
                        break;
                    }
                case -17:
                    race.currentTrack = fetchValue(0);
                    race.stepIndex = item;
                    race.shapeId = fetchValue(2);
                    enterSection(42);
                    break;
                case -16:
                    if (!race.isStepLocked(item) && !race.isStepUnlocked(item)) {
                        race.selectedSlot = item;
                        enterSection(47 + race.selectedSlot);
                        submitSlots();
                    }
                    break;
                case -15:
                    race.phase = 0;
                    if (!race.canEnterPhase(0)) {
                        race.resetRound();
                        enterSection(40);
                        break;
                    } else {
                        enterSection(45);
                        break;
                    }
                case -14:
                    race.phase = 2;
                    enterSection(30);
                    break;
                case -13:
                    {
                        boolean chosen = false;
                        if (race.isPhase(1)) {
                            if (!race.isStepLocked(item) && !race.isStepUnlocked(item)) {
                                race.assignSlot(item);
                                chosen = true;
                            }
                        } else {
                            race.currentPuzzle = item;
                            chosen = true;
                        }
                        if (chosen) {
                            enterSection(31 + item);
                            openSequence = true;
                        }
                        break;
                    }
                case -11:
                    raceScene.setupRace();
                    BaseCanvas.gameState = 9;
                    BaseCanvas.transitionTicks = 3;
                    enterSection(1);
                    break;
                case -9:
                    gameScreen.startMusic();
                    pushState(7);
                    break;
                case -8:
                    BaseCanvas.gameState = 1;
                    break;
                case -7:
                    BaseCanvas.gameState = 8;
                    BaseCanvas.transitionTicks = 3;
                    initTables();
                    enterSection(sectionTable[countA][0]);
                    break;
                case -6:
                    {
                        BaseCanvas.gameState = 9;
                        BaseCanvas.transitionTicks = 3;
                        long elapsed = System.currentTimeMillis() - (levelTime + bestTime);
                        levelTime += elapsed;
                        bestTime += elapsed;
                        pauseTime += System.currentTimeMillis() - startTime;
                        enterSection(1);
                        break;
                    }
                case -4:
                    race.shapeId = fetchValue(2);
                    if (!race.isPhase(1)) {
                        enterSection(20 + race.currentPuzzle);
                        break;
                    } else {
                        enterSection(71);
                        break;
                    }
                case -2:
                    {
                        int targetSection = fetchValue(0);
                        if (!race.isFlagClear(targetSection)) {
                            race.currentTrack = targetSection;
                            teardown = true;
                        }
                        break;
                    }
                default:
                    break;
            }
            if (teardown) {
                if (soundPlayer.isPlaying(0)) {
                    soundPlayer.stopPlayer(0);
                    SceneResourceLoader.collectGarbage();
                }
                race.generateRound();
                this.phaseP = -1;
                this.camera = null;
                this.world = null;
                renderer.graphics3D.setCamera(null, null);
                renderer.graphics3D.resetLights();
                this.currX = null;
                this.currY = null;
                this.gridD = (int[][]) null;
                this.gridE = (int[][]) null;
                if (this.pendingSection >= 0) {
                    releaseSlots(raceScene.shapeId);
                } else {
                    flushSlots(raceScene.shapeId);
                }
                BaseCanvas.commands.release(GameScreen.defaultSequence);
                SceneResourceLoader.collectGarbage();
                this.paused = false;
                BaseCanvas.gameState = 13;
            } else if (openSequence) {
                this.pendingSection = item;
                BaseCanvas.commands.push(GameScreen.sequences[item]);
                BaseCanvas.gameState = 14;
            }
        } else {
            pushState(index);
        }
        initLevelState();
    }

    public final void updateMovement(int keys) {
        int[] section = sectionTable[countA];
        if ((keys & 2) == 2 && flagA) {
            scrollOffset -= 4;
        }
        if ((keys & 1) == 1 && canScrollRight) {
            scrollOffset += 4;
        }
        if (BaseCanvas.keyPressed == 1) {
            int nextKey = 2;
            int prevKey = 1;
            boolean navigable = sectionTable[countA][10] != 4;
            if (sectionTable[countA][10] == 2) {
                prevKey = 4;
                nextKey = 8;
            }
            if (keys == prevKey && navigable) {
                if (countE != 0) {
                    markers[countE--] = 2;
                    markers[countE] = 1;
                }
            } else if (keys == nextKey && navigable) {
                if (countE < sectionTable[countA][8] - 1) {
                    markers[countE++] = 2;
                    markers[countE] = 1;
                }
            } else if ((keys & 0x10) == 16 && navigable) {
                if (section[8] == 0) {
                    if (section[4] != 0) {
                        executeOpcode(section[4]);
                    }
                } else {
                    executeOpcode(section[12 + countE * 3]);
                }
            } else if ((keys & 0x100) == 256) {
                if (section[3] != 0) {
                    if (section[4] != 0) {
                        executeOpcode(section[4]);
                    } else {
                        executeOpcode(section[12 + countE * 3]);
                    }
                }
            } else if ((keys & 0x200) == 512 && section[5] != 0) {
                if (section[6] != 0) {
                    executeOpcode(section[6]);
                } else {
                    initTables();
                    initLevelState();
                }
            }
            BaseCanvas.keyPressed = 0;
        }
        for (int i = 0; i < countZ; i++) {
            int color;
            if (markers[i] == 1) {
                // selected entry pulses along the sine table
                short level = sineTable[pulsePhase];
                pulsePhase += 8;
                if (pulsePhase > 180) {
                    pulsePhase = 0;
                }
                color = (level << 16) + (level << 8) & 0xffff00;
            } else if (markers[i] == 2) {
                if (markers[i] != indexesA[countZ]) {
                    // step each colour channel by 16 towards the base colour
                    int red = indexesA[i] >> 16 & 0xff;
                    int green = indexesA[i] >> 8 & 0xff;
                    int blue = indexesA[i] & 0xff;
                    int baseRed = indexesA[countZ] >> 16 & 0xff;
                    int baseGreen = indexesA[countZ] >> 8 & 0xff;
                    int baseBlue = indexesA[countZ] & 0xff;
                    if (red < baseRed) {
                        red += 16;
                        if (red > baseRed) {
                            red = baseRed;
                        }
                    } else if (red > baseRed) {
                        red -= 16;
                        if (red < baseRed) {
                            red = baseRed;
                        }
                    }
                    if (green < baseGreen) {
                        green += 16;
                        if (green > baseGreen) {
                            green = baseGreen;
                        }
                    } else if (green > baseGreen) {
                        green -= 16;
                        if (green < baseGreen) {
                            green = baseGreen;
                        }
                    }
                    if (blue < baseBlue) {
                        blue += 16;
                        if (blue > baseBlue) {
                            blue = baseBlue;
                        }
                    } else if (blue > baseBlue) {
                        blue -= 16;
                        if (blue < baseBlue) {
                            blue = baseBlue;
                        }
                    }
                    color = (red << 16) + (green << 8) + blue;
                } else {
                    markers[i] = 0;
                    color = indexesA[countZ];
                }
            } else {
                continue;
            }
            indexesA[i] = color;
        }
        for (int i = 0; i < countZ; i++) {
            if (bytesA[i] == 0) {
                if (indexesD[i] < 90) {
                    indexesD[i] += 5;
                }
            } else {
                bytesA[i]--;
            }
        }
        if ((sectionTable[countA][1] & 1) == 1) {
            BaseCanvas.needsRepaint = true;
        }
    }

    public final void enterSection(int index) {
        int length = sectionTable.length;
        indexesE[countA] = countE;
        for (int i = 0; i < length; i++) {
            if (sectionTable[i][0] == index) {
                countA = i;
                break;
            }
        }
        countE = (sectionTable[countA][1] & 4) == 0 ? indexesE[countA] : 0;
        scrollOffset = 0;
        canScrollRight = false;
        flagA = false;
        scrollOffset = 0;
        scrollOffset2 = screenHeight - edgeMargins[2] - 32;
        BaseCanvas.needsRepaint = true;
    }

    public final void setup(BaseCanvas applet, int imageCount, int[][] definitions) {
        screenWidth = BaseCanvas.displayWidth();
        screenHeight = BaseCanvas.displayHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        indexF = imageCount;
        images = new Image[indexF];
        edgeMargins = new int[indexF];
        sectionTable = definitions;
        selectedIndex = -1;
        settings = new int[12];
        settings[0] = 0;
        settings[1] = 16777215;
        settings[11] = 16776960;
        settings[2] = 16777215;
        settings[3] = 16777215;
        settings[4] = 4;
        settings[5] = 3;
        settings[6] = 15;
        settings[7] = 0;
        settings[8] = 16777215;
        settings[9] = 33008;
        settings[10] = 5263440;
        activeItem = 0;
        countZ = settings[6];
        // build the full sine table from the first quarter
        for (int i = 0; i < 90; i++) {
            sineTable[i] = shortsA[i];
            sineTable[i + 90] = shortsA[90 - i];
            sineTable[i + 180] = (short) (-shortsA[i]);
            sineTable[i + 270] = (short) (-shortsA[90 - i]);
            sineTable[i + 360] = shortsA[i];
        }
        indexesA = new int[(countZ + 1)];
        indexesD = new int[(countZ + 1)];
        markers = new byte[(countZ + 1)];
        bytesA = new byte[(countZ + 1)];
        indexesE = new int[definitions.length];
        indexesA[settings[6]] = settings[1];
        initLevelState();
        countE = 0;
        markers[0] = 1;
        countA = 0;
        this.alphaMap = new byte[512];
        this.dataBytesE = new byte[512];
        this.pendingSection = -1;
        this.paused = true;
        this.slots = new long[18];
        settings[8] = 16777215;
        TextLayout.topOffset = 53;
        TextLayout.maxWidth = BaseCanvas.getCanvasWidth() - 16;
        applyOptions();
    }

    private final void submitSlots() {
        int length = sectionTable[countA][8];
        for (int i = 0; i < length; i++) {
            int weaponId = sectionTable[countA][13 + (i * 3)];
            this.slots[i * 2] = longsE[weaponId & 255];
            this.slots[(i * 2) + 1] = durationsB[weaponId >> 16];
        }
        for (int i2 = length * 2; i2 < 18; i2++) {
            this.slots[i2] = 0;
        }
        BaseCanvas.commands.push(this.slots);
        BaseCanvas.gameState = 14;
    }

    private final void flushSlots(int system) {
        if (system != -1) {
            for (int i = 0; i < 8; i++) {
                if (this.slots[i] == durationsB[system >> 16]) {
                    this.slots[i] = 0;
                }
            }
        }
        BaseCanvas.commands.release(this.slots);
        for (int i2 = 0; i2 < 8; i2++) {
            this.slots[i2] = 0;
        }
    }

    private final void releaseSlots(int system) {
        if (system != -1) {
            int i = 0;
            while (i < GameScreen.sequences[this.pendingSection].length) {
                long value = GameScreen.sequences[this.pendingSection][i];
                if (value == durationsB[system >> 16]) {
                    value = 0;
                }
                this.slots[i] = value;
                i++;
            }
            while (i < 18) {
                this.slots[i] = 0;
                i++;
            }
            BaseCanvas.commands.release(this.slots);
        } else {
            BaseCanvas.commands.release(GameScreen.sequences[this.pendingSection]);
        }
        this.pendingSection = -1;
    }
}
