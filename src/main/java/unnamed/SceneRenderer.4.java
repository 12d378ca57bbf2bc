package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public final class SceneRenderer {
    private static final String[] menuLabels;

    private static final String[] hintTexts;

    private static final String[] errorTexts;

    private static final String[] buttonTexts;

    private static final String[] statusTexts;
    public static final long[] longsE;
    public static final long[] longsV;
    public static final long[] longsA;
    public static final long[] keyIds;
    public static final int[][] opcodeTables;
    private static int nextSlot;
    public static int[] indexesA;
    public static int countA;
    public static byte[] bytesA;
    public static int[][] sectionTable;
    public static int[] indexesD;
    public static int countE;
    public static int[] indexesE;
    public static int screenHeight;
    public static int centerX;
    public static int screenWidth;
    public static int[] edgeMargins;
    public static long timestampV;
    public static int countZ;
    public static int[] valuesA;
    public static long bestTime;
    public static int[] levelFlags;
    public static int countC;
    public static int activeItem;
    public static int indexF;
    public static int screenMode;
    public static Renderer[] renderers;
    public static Image[] images;
    public static TextLayout[] textLayouts;
    public static int[] layoutValues;
    public static GameScreen gameScreen;
    public static short[] sinTable;
    public static byte[] slotFlags;
    public static RaceScene raceScene;
    public static TrackBuilder trackBuilder;
    public static Board board;
    public static Renderer renderer;
    private Camera camera;
    private Group rootGroup;
    private int[] intData;

    private boolean paused;

    private byte[] buffer;

    private int progressG;
    private int progressH;
    private int counter;
    private int pendingCount;
    private int phaseK;
    private int phaseL;
    private int phaseM;
    private int phaseP;
    private int phaseQ;
    private World world;
    private Image2D renderImage;
    private long lastInputTime;
    private Sprite3D[] sprites;
    private Image snapshot;
    private Transform transform;
    private float headingDeg;
    private Background background;
    private Group spriteGroup;
    private Camera orthoCamera;
    private float[] matrix;
    private Graphics3D g3d;
    private Mesh mesh;
    public byte[] alphaMap;
    public byte[] dataBytesE;

    public final void drawFrame(Graphics g) {
        if (screenMode != 2) {
            TextLayout smallFont = textLayouts[0];
            TextLayout largeFont = textLayouts[1];
            RaceScene rs = raceScene;
            Car playerCar = board.getCar(7);
            if (playerCar.timerStart != 0 && bestTime - playerCar.timerStart > 500) {
                g.setColor(0xff0000);
                g.fillArc(centerX - 16, screenHeight / 3 - 16, 32, 32, 0, 360);
                g.setColor(0xffffff);
                g.fillRect(centerX - 13, screenHeight / 3 - 3, 26, 6);
            }

            activeItem = 0;
            if (screenMode != 0) {
                if (timestampV > 0) {
                    largeFont.drawCentered(g, screenWidth, (screenHeight - largeFont.lineHeight) / 2, renderers[1].text);
                }
            } else {
                long secs = timestampV / 1000;
                if (secs < 3) {
                    byte digit = (byte) (int) (secs + 49);
                    int w = largeFont.charWidth(digit);
                    largeFont.drawChar(g, (screenWidth - w) / 2, (screenHeight - largeFont.lineHeight) / 2, digit);
                }
            }

            if (screenMode == 1) {
                int rankX = ((Canvas) gameScreen).getWidth() - 25;
                largeFont.drawChar(g, rankX, 2, (byte) (49 + rs.playerRank));
                largeFont.drawChar(g, rankX + 4, 2, (byte) 47);
                largeFont.drawChar(g, rankX + 15, 2, (byte) 56);
            }

            byte curLap = (byte) (rs.lapCounts[7]);
            int totalLaps = levelFlags[5];
            if (curLap > totalLaps) curLap -= 1;

            smallFont.drawText(g, 2, 2, renderers[18].text);
            int lapX = smallFont.lastWidth + 6;
            int slashX = lapX + 4;
            smallFont.drawChar(g, 2 + lapX, 2, (byte) (48 + curLap));
            int totalX = slashX + smallFont.drawChar(g, 2 + slashX, 2, (byte) 47);
            if (totalLaps >= 10) {
                smallFont.drawChar(g, 2 + totalX, 2, (byte) 57);
            } else {
                smallFont.drawChar(g, 2 + totalX, 2, (byte) (48 + totalLaps));
            }

            int rowY = 2 + smallFont.lineHeight;
            smallFont.drawText(g, 2, rowY, renderers[242].text);
            int timeX = 2 + (smallFont.lastWidth + 6);
            drawTime(g, bestTime, timeX, rowY, 0);
            rowY += smallFont.lineHeight;
            smallFont.drawText(g, 2, rowY, renderers[18].text);
            timeX = 2 + (smallFont.lastWidth + 6);
            drawTime(g, bestTime - raceScene.lastTimes[7], timeX, rowY, 0);

            Image dial = BaseCanvas.resources.loadImage(318953993838162L);
            int dialX = screenWidth - dial.getWidth();
            int dialY = screenHeight - dial.getHeight();
            g.drawImage(dial, dialX, dialY, 0);

            int selIdx = rs.slots[gameScreen.selectedIndex].id;
            Car selCar = board.getCar(selIdx);

            int gear = selCar.gearIndex;
            // a negative gear is drawn as 'R'
            if (gear < 0) gear = 34;
            largeFont.drawChar(g, dialX + 28, dialY + 14, (byte) (gear + 48));

            int speed = (int) (selCar.getSpeed() * 2.24F) % 1000;
            int hundredsWidth = smallFont.drawChar(g, dialX + 19, dialY + 30, (byte) (speed / 100 + 48));
            int rest = speed % 100;
            int tensWidth = smallFont.drawChar(g, dialX + 19 + hundredsWidth, dialY + 30, (byte) (rest / 10 + 48));
            smallFont.drawChar(g, dialX + 19 + (hundredsWidth + tensWidth), dialY + 30, (byte) (rest % 10 + 48));

            int needleAngle = (int) (selCar.engineRpm / 8000.0F * 270.0F) + 90;
            if (needleAngle < 90) needleAngle = 90;
            if (needleAngle >= 360) {
                needleAngle -= 360;
                if (needleAngle > 30) {
                    needleAngle = 30;
                }
            }

            int needleY = dialY + 20;
            g.setColor(0xff4040);
            g.fillRect(dialX + 18, dialY + 43, raceScene.raceProgress >> 6, 2);
            dialX += 20;
            int needleEndX = dialX + (sinTable[needleAngle + 90] >> 4);
            int needleEndY = needleY + (sinTable[needleAngle] >> 4);
            g.drawLine(dialX, needleY, needleEndX, needleEndY);
            g.drawLine(dialX + 1, needleY + 1, needleEndX, needleEndY);

            // minimap: 1 draws straight to the screen, 2 renders into a texture first
            int mapMode = levelFlags[2];
            if (mapMode > 0) {
                g3d.setCamera(orthoCamera, null);

                if (mapMode != 2) {
                    g3d.bindTarget(g);
                    g3d.setViewport(phaseK, phaseL, counter, pendingCount);
                    g3d.clear(background);
                } else {
                    g3d.bindTarget(renderImage);
                    g3d.setViewport(0, 0, 64, 64);
                    g3d.clear(null);
                }

                transform.setIdentity();
                Car playerCar2 = board.getCar(rs.slots[7].id);
                playerCar2.fillMatrix(matrix);
                headingDeg = (float) Math.toDegrees(Car.angleBetween(matrix[10], matrix[2])) + 90.0F;
                transform.postRotate(headingDeg, 0.0F, 0.0F, 1.0F);
                transform.postTranslate(-matrix[3] / 66.0F, matrix[11] / 66.0F, 0.0F);
                transform.postScale(15.0F, 15.0F, 15.0F);

                for (int si = 0; si < 7; si++) {
                    Car carForModel = board.getCar(rs.slots[si].id);
                    carForModel.fillMatrix(matrix);
                    ((Transformable) (sprites[si])).setTranslation(matrix[3] / 1000.0F, -matrix[11] / 1000.0F, -1.0F);
                }
                g3d.render(spriteGroup, transform);
                g3d.releaseTarget();

                if (mapMode == 2) {
                    g3d.bindTarget(g);
                    g3d.setViewport(phaseK, phaseL, counter, pendingCount);
                    g3d.clear(background);
                    g3d.render(mesh, null);
                    g3d.releaseTarget();
                }

                g.drawImage(snapshot, progressG, progressH, 3);
            }
        }
    }

    public SceneRenderer(boolean musicEnabled) {}

    public final void pause() {
        raceScene.endRace();
        BaseCanvas.resources.setScreen(GameScreen.menuIds);
        BaseCanvas.nextScreen = 14;
        paused = true;
    }

    public final void release() {
        alphaMap = null;
        dataBytesE = null;
        indexesE = null;
        layoutValues = null;
        indexesA = null;
        indexesD = null;
        slotFlags = null;
        bytesA = null;
        for (int i = 0; i < indexF; i++) {
            images[i] = null;
        }

        edgeMargins = null;
    }

    public final void loadResources() {
        textLayouts = new TextLayout[2];
        textLayouts[0] = new TextLayout();
        textLayouts[0].setup(BaseCanvas.resources.loadBytes(26319119742619L), 10, 10, 0);
        textLayouts[1] = new TextLayout();
        textLayouts[1].setup(BaseCanvas.resources.loadBytes(39736601269407L), 14, 14, 0);

        images[0] = BaseCanvas.resources.loadImage(1202419113591186L);
        images[1] = BaseCanvas.resources.loadImage(1168342847682327L);
        images[2] = BaseCanvas.resources.loadImage(1167492437693072L);

        for (int i = 0; i < indexF; i++) {
            Image img = images[i];
            if (img != null) {
                edgeMargins[i] = img.getHeight();
            }
        }
    }

    private void setupCamera() {
        int mode = levelFlags[2];
        gameScreen.loader.load(valuesA[mode]);

        if (mode > 0) {
            matrix = new float[16];
            phaseK = 4;
            phaseM = screenHeight - 4;
            pendingCount = 50;
            counter = 50;
            phaseL = phaseM - pendingCount;
            progressG = phaseK + counter / 2;
            progressH = phaseL + pendingCount / 2;

            if (mode >= 1) {
                g3d = renderer.graphics3D;
                background = new Background();
                background.setColorClearEnable(false);
                orthoCamera = new Camera();
                orthoCamera.setParallel(70.0F, 1.0F, 0.0F, 1000.0F);
                transform = new Transform();
            }
        }
    }

    public final void buildScene() {
        int mode = levelFlags[2];
        if (mode == 0) return;

        snapshot = BaseCanvas.resources.loadImage(331901431015911L);

        ((Transformable) (trackBuilder.carNode)).setTranslation(0.0F, 0.0F, -5.0F);
        spriteGroup = new Group();
        spriteGroup.addChild(trackBuilder.carNode);

        sprites = new Sprite3D[7];

        Image2D spriteImage = SceneResourceLoader.loadImage2D(332527770496638L, 100);

        Appearance app = new Appearance();
        CompositingMode compMode = new CompositingMode();
        compMode.setBlending(CompositingMode.ALPHA);
        app.setCompositingMode(compMode);

        for (int si = 0; si < 7; si++) {
            sprites[si] = new Sprite3D(true, spriteImage, app);
            spriteGroup.addChild(sprites[si]);
        }

        if (mode != 2) return;

        renderImage = new Image2D(100, 64, 64);

        byte[] positions = {-25, 25, -1, -25, -25, -1, 25, 25, -1, 25, -25, -1};
        VertexBuffer vb = new VertexBuffer();
        VertexArray va = new VertexArray(4, 3, 1);
        va.set(0, 4, positions);
        vb.setPositions(va, 1, new float[] {0, 0, 0});

        int[] strips = {0, 1, 2, 3};
        TriangleStripArray tsa = new TriangleStripArray(strips, new int[] {4});

        byte[] texCoords = {0, 0, 0, 1, 1, 0, 1, 1};
        VertexArray vta = new VertexArray(4, 2, 1);
        vta.set(0, 4, texCoords);

        vb.setTexCoords(0, vta, 1, null);
        vb.setTexCoords(1, vta, 1, null);

        Texture2D tex0 = new Texture2D(renderImage);
        Appearance meshApp = new Appearance();
        CompositingMode cm2 = new CompositingMode();
        cm2.setBlending(CompositingMode.ALPHA);
        meshApp.setCompositingMode(cm2);
        meshApp.setTexture(0, tex0);
        meshApp.setTexture(1, BaseCanvas.resources.loadAppearance(320796721831606L).getTexture(0));
        mesh = new Mesh(vb, tsa, meshApp);
    }

    private final int drawNumber(Graphics gfx, int value, int startX, int drawY) {
        int len = 0;
        int totalWidth = 0;
        // digits are collected least significant first
        do {
            buffer[len++] = (byte) (value % 10 + 48);
            value /= 10;
        } while (value != 0);
        do {
            len--;
            totalWidth += textLayouts[activeItem].drawChar(gfx, startX + totalWidth, drawY, buffer[len]);
        } while (len > 0);

        textLayouts[activeItem].lastWidth = totalWidth;
        return totalWidth;
    }

    public final void onEvent(int eventType) {
        switch (sectionTable[countA][0]) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                break;
            default:
                pushState(eventType);
                lastInputTime = System.currentTimeMillis();
                break;
        }
    }

    private static void resetFlags() {
        int i = 0;
        int j = 2;
        while (i < countZ) {
            indexesA[i] = indexesA[countZ];
            slotFlags[i] = 0;
            indexesD[i] = 20;
            bytesA[i] = (byte) j;
            i++;
            j += 4;
        }

        slotFlags[countE] = 1;
    }

    public final int getMarginX() {
        return layoutValues[4];
    }

    public static int[] parseIntArray(int offset, String str) {
        int size = str.charAt(offset);
        int result = (1 << str.charAt(++offset)) - 1;
        offset++;
        int[] arr = new int[size];

        for (int arrIdx = 0; arrIdx < size; arrIdx++) {
            int charVal = str.charAt(offset++);
            // values above the mask encode negative numbers
            if (charVal > result) {
                charVal = result - charVal;
            }
            arr[arrIdx] = charVal;
        }
        return arr;
    }

    public final void loadTextures(int count) {
        renderers = new Renderer[count];
        BaseCanvas.resources.loadRenderers(renderers, countC, count);
        byte[] sep = {35};
        Renderer rnd = renderers[269];
        byte[] sentence = BaseCanvas.resourceNames.getBytes();
        rnd.setLabel(sentence, sep);
        SceneResourceLoader.collectGarbage();
    }

    private final void drawCarModel(Graphics graphics, int modelIndex) {
        if (world == null) {
            camera = new Camera();
            float aspect = (screenWidth - 2 * layoutValues[4]) / (edgeMargins[1] - 32.0F);
            camera.setPerspective(50.0F, aspect, 1.0F, 1200.0F);

            world = new World();
            Background skyColor = new Background();
            skyColor.setColorClearEnable(false);
            world.setBackground(skyColor);

            ((Transformable) camera).translate(0.0F, 35.0F, 60.0F);
            ((Transformable) camera).postRotate(-30.0F, 1.0F, 0.0F, 0.0F);

            ((Group) world).addChild(camera);
            world.setActiveCamera(camera);
        }

        renderer.graphics3D.bindTarget(graphics, true, 14);
        renderer.graphics3D.setViewport(layoutValues[4], edgeMargins[0], screenWidth - 2 * layoutValues[4], edgeMargins[1] - 32);

        if (modelIndex != phaseP) {
            phaseP = modelIndex;

            if (rootGroup != null) {
                ((Group) world).removeChild(rootGroup);
            }

            rootGroup = RaceScene.loadCarModel(phaseP, 2);
            ((Group) world).addChild(rootGroup);
            // a fresh model starts at the current spin angle
            ((Node) rootGroup.find(2)).postRotate(phaseQ - 5, 0.0F, 1.0F, 0.0F);
        }

        ((Node) rootGroup.find(2)).postRotate(5.0F, 0.0F, 1.0F, 0.0F);
        phaseQ += 5;
        if (phaseQ > 355) {
            phaseQ = 0;
        }

        renderer.graphics3D.render(world);
        renderer.graphics3D.releaseTarget();
    }

    public final void releaseNodes() {
        snapshot = null;
        spriteGroup = null;
        if (sprites != null) {
            for (int si = 0; si < 7; si++) {
                sprites[si] = null;
            }
            sprites = null;
        }

        renderImage = null;
        mesh = null;
    }

    private final void drawArrows(Graphics gfx, int startX, int y, int arrowWidth) {
        if (countE != 0) {
            Image arrowImg = BaseCanvas.resources.loadImage(1250138342498302L);
            gfx.drawImage(arrowImg,
                    startX - arrowImg.getWidth() - 5,
                    y, 0);
        }
        int max = sectionTable[countA][8] - 1;
        if (countE < max) {
            Image rightArrow = BaseCanvas.resources.loadImage(1251064641231033L);
            gfx.drawImage(rightArrow,
                    startX + arrowWidth + 5,
                    y, 0);
        }
    }
}
