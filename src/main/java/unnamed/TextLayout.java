/*
 * Draws and measures zero-terminated byte strings as glyphs from a SpriteSheet, on one line,
 * centered or word-wrapped. charIndex maps each byte to a glyph, drawChar draws one glyph and
 * returns its advance, and drawLine chains glyphs along a line. drawWrapped splits long text into
 * lines and hands each one to drawLine or drawCentered. configure must run first. Results are left
 * in lastWidth, maxWidth and lineCount, and the static clipTop and clipBottom limits are shared by
 * every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
    /**
     * Character codes that get glyphs after the first 64; the code at position i uses glyph 64 +
     * i.
     */
    public static final int[] extendedChars;
    public static int clipTop;
    public static int clipBottom;
    private SpriteSheet sheet;
    private boolean proportional;
    private int transform;
    private int cellWidth;
    public int lineHeight;
    public int maxWidth;
    public int lineCount;
    public int lastWidth;

    /**
     * The string must end with a 0 byte, since the loops stop only there. Transform values 3 and 6
     * draw nothing and return 0. Value 5 stacks glyphs downward from y and returns x minus
     * lineHeight. Any other value lays glyphs left to right, leaves the width in lastWidth and
     * returns the y of the next line.
     */
    public final int drawLine(Graphics graphics, int x, int y, byte[] text) {
        this.lastWidth = 0;

        int result;
        switch(this.transform) {
            case 3:
            case 6:
                return 0;
            case 5:
                int index;
                for(index = 0; text[index] != 0; ++index) {
                    // '|' characters are not drawn
                    if(text[index] != 124) {
                        y += this.drawChar(graphics, x, y, text[index]);
                    }
                }

                result = x - this.lineHeight;
                break;
            default:
                int pos;
                for(pos = 0; text[pos] != 0; ++pos) {
                    int advance = 0;
                    if(text[pos] != 124) {
                        result = this.lastWidth;
                        advance = this.drawChar(graphics, x + this.lastWidth, y, text[pos]);
                        this.lastWidth = result + advance;
                    }
                }

                result = y + this.lineHeight;
        }

        return result;
    }

    // Maps a character byte to its glyph index in the sprite sheet
    private static int charIndex(byte ch) {
        // Example: 'A' (65) maps to glyph 33, while codes below 32 and '|' use glyph 0. A code of
        // 96 or more is searched in extendedChars; one not found leaves extended at the table
        // length, giving glyph 64 + 19 = 83.
        int code = ch & 255;
        if(code >= 32 && code != 124) {
            if(code >= 96) {
                int extended;
                for(extended = 0; extended < extendedChars.length && (code != extendedChars[extended]); ++extended) {
                    ;
                }

                code = 64;
                if(extended >= 0) {
                    code += extended;
                }
            } else {
                code -= 32;
            }

            return code;
        } else {
            return 0;
        }
    }

    public final int charWidth(byte ch) {
        int index = charIndex(ch);
        // The advance is read at entry index * 6 + 3, so glyph 33 reads entry 201. Unlike
        // textWidth and drawChar, this returns a zero advance as it is.
        int advanceIndex = index * 6 + 3;
        int advance = this.sheet.advance(advanceIndex);
        return advance;
    }

    public final int textWidth(byte[] text) {
        int total = 0;

        int advance;
        for(int pos = 0; text[pos] != 0; ++pos) {
            advance = charIndex(text[pos]);
            int advanceIndex = advance * 6 + 3;
            advance = this.sheet.advance(advanceIndex);
            // In proportional mode a glyph with no advance counts as half a cell.
            if(this.proportional && advance == 0) {
                advance = this.cellWidth / 2;
            }

            int previous = total + 0;
            total = previous + advance;
        }

        advance = total;
        return advance;
    }

    public final int drawChar(Graphics graphics, int x, int y, byte ch) {
        int index = charIndex(ch);
        this.sheet.draw(graphics, x, y, index, this.transform);
        // Without proportional mode every glyph advances by the fixed cell width.
        if(this.proportional) {
            int advanceIndex = index * 6 + 3;
            int advance = this.sheet.advance(advanceIndex);
            if(advance == 0) {
                advance = this.cellWidth / 2;
            }

            index = advance + 0;
            return index;
        } else {
            return this.cellWidth;
        }
    }

    public final int drawWrapped(Graphics graphics, int x, int y, byte[] text, byte[] lineBuffer, int width, boolean leftAligned) {
        this.maxWidth = 0;
        this.lineCount = 0;
        // Example: width 100 and cellWidth 8 give 12 characters per line.
        int charsPerLine = width / this.cellWidth;

        int length;
        for(length = 0; text[length] != 0; ++length) {
            ;
        }

        int lineY;
        if(length > charsPerLine) {
            lineY = y;

            int start = 0;
            while(start < length) {
                // With no space in the window, the line breaks hard after charsPerLine characters;
                // otherwise end moves to the last space. Positions past the text count as spaces,
                // so a short final line keeps all its characters. For "HELLO WORLD AGAIN" at 12
                // per line, the spaces at 5 and 11 give "HELLO WORLD", and the window from 12 to
                // 23 gives "AGAIN".
                int end = start + charsPerLine;

                // Break at the last space that fits on the line
                byte ch;
                for(int pos = start; pos < start + charsPerLine; ++pos) {
                    if(pos < length) {
                        ch = text[pos];
                    } else {
                        ch = 32;
                    }

                    if(ch == 32) {
                        end = pos;
                    }
                }

                // lineBuffer must hold at least charsPerLine + 1 bytes, the line plus its 0
                // terminator.
                int count = 0;

                for(; start < end; ++start) {
                    if(start < length) {
                        lineBuffer[count] = text[start];
                        ++count;
                    }
                }

                lineBuffer[count] = 0;
                // Skips the space at the break so the next line does not start with it.
                if(end < length && (text[end] == 32)) {
                    ++end;
                }

                // Lines are spaced lineHeight + 1 apart, and lines above the clip are still
                // counted, so the skipped lines keep their place.
                lineY = y + (this.lineHeight + 1) * this.lineCount;
                start = end;

                // Only lines wholly between clipTop and clipBottom are drawn and measured, so
                // maxWidth covers visible lines only.
                if(lineY >= clipTop && lineY + this.lineHeight < clipBottom) {
                    if(leftAligned) {
                        this.drawLine(graphics, x, lineY, lineBuffer);
                    } else {
                        // In centered mode, x is passed on as the width of the area to center
                        // within.
                        this.drawCentered(graphics, x, lineY, lineBuffer);
                    }

                    this.lastWidth = this.textWidth(lineBuffer);
                    if(this.lastWidth > this.maxWidth) {
                        this.maxWidth = this.lastWidth;
                    }
                }

                ++this.lineCount;
            }
        } else {
            lineY = y;
            // When the single line is clipped, lineCount and maxWidth stay 0.
            if(y >= clipTop) {
                lineY = y;
                if(y + this.lineHeight < clipBottom) {
                    if(leftAligned) {
                        this.drawLine(graphics, x, y, text);
                    } else {
                        this.drawCentered(graphics, x, y, text);
                    }

                    this.lastWidth = this.textWidth(text);
                    this.maxWidth = this.lastWidth;
                    this.lineCount = 1;
                    lineY = y;
                }
            }
        }

        // Returns the y just below the last line laid out.
        return lineY + this.lineHeight;
    }

    public final void configure(SpriteSheet sheet, int cellWidth, int lineHeight, int flags) {
        this.sheet = sheet;
        this.proportional = true;
        // Only the low four bits of flags are kept as the glyph transform, and proportional
        // spacing is always switched on.
        this.transform = flags & 15;
        this.cellWidth = cellWidth;
        this.lineHeight = lineHeight;
        this.lastWidth = 0;
    }

    public final int drawCentered(Graphics graphics, int areaWidth, int y, byte[] text) {
        this.lastWidth = this.textWidth(text);
        // Example: areaWidth 176 and a 60-pixel line start at x 58.
        this.drawLine(graphics, areaWidth - this.lastWidth >> 1, y, text);
        return y + this.lineHeight;
    }

    static {
        extendedChars = new int[]{
            192, 193, 194, 196, 200, 201, 204, 205, 209, 211, 214, 217, 218, 219, 220, 161, 176, 186, 191};
    }
}
