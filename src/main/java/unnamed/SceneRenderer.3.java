package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneRenderer {
    private static final String[] menuLabels;
    private static final String[] hintTexts;
    private static final String[] errorTexts;
    private static final String[] leftHints;
    private static final String[] buttonTexts;
    private static final String[] itemTexts;
    public static final long[] longTable;
    public static int countA;
    public static boolean flagA;
    public static int[][] sectionTable;
    public static int rowCount;
    public static int scrollY;
    public static int countD;
    public static int countE;
    public static int screenHeight;
    public static int centerX;
    public static int screenWidth;
    public static int countV;
    public static int currentSection;
    public static int centerY;
    public static int countC;
    public static int activeItem;
    public static int indexE;
    public static Renderer[] slotsA;
    public static TextLayout[] layouts;
    public static int[] palette;
    public static boolean scrollMarkerShown;
    public static int splashFrames;
    public static RaceScene raceScene;
    private int[] auxValues;
    private int[] codes;
    private byte[] scratchBytes;
    private int stateIndex;
    public byte[] hexBuf;
    public byte[] asciiBuf;

    // Draws the '|'-separated segments of the text and the scroll arrows.
    public void drawMessage(Graphics g, byte[] text, int y, int x) {
        int count = 0;
        int prevW = 0;
        int start = 0;
        for (int i = 0; text[i] != 0; i++) {
            if (text[i] == '|' || text[i] == 0) {
                System.arraycopy(text, start, asciiBuf, 0, i - start);
                asciiBuf[i - start] = 0;
                y = layouts[activeItem].drawWrapped(g, screenWidth, y, asciiBuf, hexBuf, 260, false);
                if (layouts[activeItem].maxWidth > prevW) {
                    prevW = layouts[activeItem].maxWidth;
                }
                start = i;
                count++;
            }
        }

        layouts[activeItem].maxWidth = prevW;
        layouts[activeItem].lineCount = count;
        g.setColor(0xfffff0);
        int x2 = (screenWidth >> 1) + 5 + x;
        int y2 = screenHeight - 10;
        if (y > TextLayout.clipRight) {
            for (int k = 0; k < 4; k++) {
                g.drawLine(x2 - 10 + k, y2 + 4 - k, x2 - 10 - k, y2 + 4 - k);
            }

            flagA = true;
        } else {
            flagA = false;
        }
        if (scrollY < 0) {
            for (int k = 0; k < 4; k++) {
                g.drawLine(x2 + k, y2 + k, x2 - k, y2 + k);
            }

            scrollMarkerShown = true;
        } else {
            scrollMarkerShown = false;
        }
    }

    public int drawPrompt(Graphics g, int param) {
        if (BaseCanvas.isPointerActive) {
            BaseCanvas.isPointerActive = false;
            Font font = Font.getFont(64, 0, 8);
            int lineHeight = font.getHeight();
            g.setColor(palette[0]);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int y;
            int screenX = centerX - 32;
            y = centerY - 48;

            g.setColor(palette[10]);
            g.fillRoundRect(screenX + 2, y + 2, 64, 64, 16, 16);
            g.setColor(palette[8]);
            g.fillRoundRect(screenX, y, 64, 64, 16, 16);
            g.setColor(palette[9]);
            g.fillRoundRect(screenX + 2, y + 2, 60, 60, 16, 16);
            g.setColor(palette[10]);
            g.fillArc(screenX + 12, (y += 2) + 36, 16, 16, 0, 360);
            g.fillArc(screenX + 36, y + 32, 16, 16, 0, 360);
            g.fillRect(screenX + 24, y + 12, 4, 34);
            g.fillRect(screenX + 24, y + 12, 24, 4);
            g.fillRect(screenX + 48, y + 12, 4, 26);
            g.setColor(palette[8]);
            y -= 2;
            screenX -= 2;
            g.fillArc(screenX + 12, y + 36, 16, 16, 0, 360);
            g.fillArc(screenX + 36, y + 32, 16, 16, 0, 360);
            g.fillRect(screenX + 24, y + 12, 4, 34);
            g.fillRect(screenX + 24, y + 12, 24, 4);
            g.fillRect(screenX + 48, y + 12, 4, 26);
            g.setFont(font);
            g.setColor(palette[1]);
            int width = g.getFont().stringWidth(menuLabels[countC]);

            g.drawString(menuLabels[countC], BaseCanvas.getWidth() - width >> 1, y + 72, 0);

            int y2 = screenHeight - lineHeight - palette[5];
            g.setColor(palette[3]);

            g.drawString(hintTexts[countC], getMargin(), y2, 0);

            g.drawString(errorTexts[countC], getRightX(g, errorTexts[countC]), y2, 0);
        }

        if ((param & 0x10) == 16 || (param & 0x100) == 256) {
            BaseCanvas.dragLastY = 0;
            BaseCanvas.pendingAction = 0;
            return 1;
        }

        if ((param & 0x200) == 512) {
            BaseCanvas.dragLastY = 0;
            BaseCanvas.pendingAction = 0;
            return 0;
        }

        return -1;
    }

    public int drawMenu(Graphics g, int key, int param) {
        int firstSlot = SceneResourceLoader.firstSlot(key);
        int lastSlot = SceneResourceLoader.highestSetBit(key);

        if (BaseCanvas.isPointerActive) {
            BaseCanvas.isPointerActive = false;
            Font font = Font.getFont(64, 0, 8);
            int lineHeight = font.getHeight();
            Font f2 = font;
            g.setColor(palette[0]);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int pad = palette[4];
            int w2 = screenWidth - (pad + pad);
            int y = centerY - 48;
            g.setFont(f2);
            for (int j = firstSlot; j <= lastSlot; j++) {
                if (!SceneResourceLoader.isSet(key, j)) {
                    continue;
                }

                int width = g.getFont().stringWidth(itemTexts[j]);

                if (countC == j) {
                    int y2 = y - 3;
                    g.setColor(palette[1]);
                    g.setColor(palette[10]);
                    g.fillRoundRect(pad + 2, y2 + 2, w2, lineHeight + 4, 16, 16);
                    g.setColor(palette[8]);
                    g.fillRoundRect(pad, y2, w2, lineHeight + 4, 16, 16);
                    g.setColor(palette[9]);

                    g.fillRoundRect(pad + 2, y2 + 2, w2 - 4, lineHeight, 16, 16);

                    g.setColor(palette[11]);
                } else {

                    g.setColor(palette[1]);
                }

                g.drawString(itemTexts[j], BaseCanvas.getWidth() - width >> 1, y, 0);
                y += lineHeight + 4;
            }

            int y2 = screenHeight - lineHeight - palette[5];
            g.setColor(palette[3]);

            g.drawString(leftHints[countC], getMargin(), y2, 0);

            g.drawString(buttonTexts[countC], getRightX(g, buttonTexts[countC]), y2, 0);
        }

        // Move the selection to the previous or next enabled item.
        if (BaseCanvas.pendingAction == 1) {
            switch (param) {
                case 1:
                    BaseCanvas.pendingAction = 0;
                    if (countC > firstSlot) {
                        do {
                            countC--;
                        } while (!SceneResourceLoader.isSet(key, countC));
                    }

                    break;

                case 2:
                    BaseCanvas.pendingAction = 0;
                    if (countC < lastSlot) {
                        do {
                            countC++;
                        } while (!SceneResourceLoader.isSet(key, countC));
                    }

                    break;
            }
        }

        if ((param & 0x10) == 16 || (param & 0x100) == 256) {
            BaseCanvas.dragLastY = 0;
            BaseCanvas.pendingAction = 0;
            return 1;
        } else if ((param & 0x200) == 512) {
            BaseCanvas.dragLastY = 0;
            BaseCanvas.pendingAction = 0;
            return 0;
        }

        return -1;
    }

    public boolean drawSplash(Graphics g, Image image, int bgColor, int delay) {
        if (splashFrames == -1) {
            splashFrames = delay;
            BaseCanvas.isPointerActive = true;
        }

        splashFrames--;
        if (splashFrames >= 0) {
            if (BaseCanvas.isPointerActive) {
                BaseCanvas.isPointerActive = false;
                g.setColor(bgColor);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(image, screenWidth - image.getWidth() >> 1, screenHeight - image.getHeight() >> 1, 0);
            }

            return false;
        } else {
            return true;
        }
    }

    public boolean drawProgress(Graphics g, Image background, int percent) {
        int pad = palette[4];
        int xx = screenHeight / 2;
        int ww = screenWidth - pad - pad;

        g.setColor(palette[0]);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (background != null) {
            g.drawImage(background, screenWidth - background.getWidth() >> 1, background.getHeight() >> 1, 0);
        }

        g.setColor(palette[8]);
        g.drawRect(pad - 1, xx - 1, ww + 1, 19);
        g.setColor(palette[9]);
        g.fillRect(pad, xx, ww * percent / 100, 18);

        return false;
    }

    public void pushState(int type) {
        countD = countA;
        countV = countE;
        enterSection(type);
    }

    // Draws the time as mm:ss.hh.
    private static void drawTime(Graphics g, long timeMS, int x, int y, int fontIndex) {
        TextLayout layout = layouts[fontIndex];
        long centis = timeMS / 10;
        long minutes = centis / 6000;
        long seconds = centis / 100 - minutes * 60;
        long minuteDigits = minutes % 100;
        int x2 = x + layout.drawChar(g, x, y, (byte) (minuteDigits / 10 + 48));
        x2 += layout.drawChar(g, x2, y, (byte) (minuteDigits % 10 + 48));
        x2 += layout.drawChar(g, x2, y, (byte) 58);
        x2 += layout.drawChar(g, x2, y, (byte) (seconds / 10 + 48));
        x2 += layout.drawChar(g, x2, y, (byte) (seconds % 10 + 48));
        long hundredths = centis - seconds * 100 - minutes * 6000;
        x2 += layout.drawChar(g, x2, y, (byte) 46);
        x2 += layout.drawChar(g, x2, y, (byte) (hundredths / 10 + 48));
        layout.drawChar(g, x2, y, (byte) (hundredths % 10 + 48));
    }

    public void drawScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        activeItem = 0;
        drawMessage(g, slotsA[14].textBytes, TextLayout.clipLeft + scrollY, 0);
        layouts[0].drawString(g, getTitleX(), getBottomY(), slotsA[6].textBytes);
    }

    private void drawItem(Graphics g, int itemIdx) {
        layouts[0].drawString(g, palette[4], 22, slotsA[itemIdx].textBytes);
    }

    public int getRightX(Graphics g, String text) {
        return screenWidth - g.getFont().stringWidth(text) - palette[4];
    }

    public static int getSlot(int index) {
        return sectionTable[countA][11 + index + countE * 3];
    }

    public static int getLineHeight(int fontIndex) {
        return layouts[fontIndex].lineHeight;
    }

    public int getMargin() {
        return palette[4];
    }

    public int getBottomY() {
        return screenHeight - palette[5] - getLineHeight(0);
    }

    public SceneRenderer() {
        this(false);
        codes = parseIntArray(202,
                "");
        scratchBytes = new byte[16];
    }

    private static void restoreState() {
        countA = countD;
        countE = countV;
    }

    public static void saveActive() {
        indexE = activeItem;
    }

    public static void restoreActive() {
        activeItem = indexE;
    }

    private void drawRows(Graphics g) {
        int h = getLineHeight(0);
        int x = palette[4];
        activeItem = 0;
        int y = 65;

        for (int i = 0; i < 8; i++) {
            int bgColor;

            if (raceScene.entries[i][0] == 21) {
                bgColor = 0x404040;
                g.setColor(0x808080);
                g.fillRect(x, y, 15, h + 2);
            } else {

                g.setColor(0x404040);
                g.fillRect(x, y, 15, h + 2);
                bgColor = 0x202020;
            }

            g.setColor(bgColor);
            g.fillRect(x + 15, y, 205, h + 2);

            layouts[0].drawChar(g, x + 4, y + 1, (byte) (i + 49));
            layouts[0].drawString(g, 15 + x + 2, y + 1, slotsA[(int) raceScene.entries[i][0]].textBytes);

            if (raceScene.isPhase(1)) {
                drawNumber(g, (int) raceScene.entries[i][1], 127, y + 1);
            } else {
                drawTime(g, raceScene.entries[i][1], 127, y + 1, 0);
            }

            y += h + 3;
        }
    }
}
