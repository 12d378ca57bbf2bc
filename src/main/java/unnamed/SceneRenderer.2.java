package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Part of the SceneRenderer class: the scene drawing code and the radar chart code.
// Members declared in the other parts of the class that this code uses:
//   int rowHeight(int i)
//   void drawLabel(Graphics graphics, byte[] text, int y, int x)
//   int drawNumber(Graphics graphics, int value, int x, int y)
//   static void saveActive()
//   static void restoreActive()
//   static int getSlot(int i)
//   int getX()
//   int getBottomY()
//   void drawItem(Graphics graphics, int i)
//   void drawRows(Graphics graphics)
//   void drawPanel(Graphics graphics, int p)
//   void drawCenteredRow(Graphics graphics, int x, int y, int width)
public final class SceneRenderer
{

    private static final String[] menuLabels;
    private static final String[] hintTexts;
    private static final String[] errorTexts;
    private static final String[] leftHints;
    private static final String[] buttonTexts;
    private static final String[] labels;
    public static final long[]    chartKeys;
    public static final long[]    imageKeys;
    public static final int[][]   tileTable;
    private static int            scrollOffset;
    private static int            animIndex;
    public static int             sectionIndex;
    public static int[][]         sectionTable;
    public static int             labelOffset;
    public static int[]           rowIndexes;
    public static int             selectedRow;
    public static int             screenHeight;
    public static int             centerX;
    public static int             screenWidth;
    public static int[]           edgeMargins;
    public static int             slotActive;
    public static int             centerY;
    public static int[]           optionValues;
    public static int             activeItem;
    public static int             frameCounter;
    public static Renderer[]      renderers;
    public static Image[]         images;
    public static TextLayout[]    layouts;
    public static int[]           positions;
    public static short[]         offsets;
    public static RaceScene       raceScene;
    private int[]                 currY;
    private int[]                 codes;
    private int[][]               shapeX;
    private int[][]               shapeY;
    private int[]                 currX;
    private int                   pendingCount;
    private int                   counter;
    private int                   animStep;
    private int                   lastSetIndex;
    private int                   comboIndex;
    public byte[]                 alphaMap;

    public final void drawScene( Graphics g )
    {
        // main frame redraw — only runs when invalidated
        if( BaseCanvas.needsRedraw )
        {
            g.setColor( 0x0 );
            g.fillRect( 0, 0, screenWidth, screenHeight );

            // background images: top, middle and bottom
            if( images[0] != null )
            {
                g.drawImage( images[0], 0, 0, Graphics.TOP | Graphics.LEFT );
            }
            if( images[1] != null )
            {
                g.drawImage( images[1], 0, edgeMargins[0], Graphics.TOP | Graphics.LEFT );
            }
            if( images[2] != null )
            {
                g.drawImage( images[2], 0, screenHeight - edgeMargins[2], Graphics.TOP | Graphics.LEFT );
            }

            int[] item = sectionTable[sectionIndex];

            // title, drawn with layout 1
            saveActive();
            activeItem = 1;
            if( item[2] != 0 )
            {
                layouts[activeItem].drawText( g, positions[4], positions[5], renderers[item[2]].id );
            }

            // main content, drawn with layout 0
            activeItem = 0;

            int itemH = rowHeight( 0 );
            int rowY = edgeMargins[0] + positions[5];

            // for certain display variants we don't need the normal content rows
            boolean rowsDone = false;

            if( item[8] != 0 )
            {
                switch( item[9] )
                {
                    case 4:
                    {
                        // scrolling list of 54 lines
                        for( int i21 = 0; i21 < 54; ++i21 )
                        {
                            int i22 = 0 + ( itemH * i21 ) + scrollOffset;
                            if( i22 > TextLayout.clipTop )
                            {
                                layouts[activeItem].drawTextClipped( g, screenWidth, i22, renderers[275 + i21].id, alphaMap, 260, false );
                            }
                            if( i22 > screenHeight )
                            {
                                // break since the rest will also be off-screen
                                break;
                            }
                        }

                        scrollOffset -= 1;
                        if( scrollOffset < -( itemH * 53 ) )
                        {
                            scrollOffset = ( screenHeight - edgeMargins[2] ) - 32;
                        }
                        rowsDone = true;
                        break;
                    }
                    case 1:
                        layouts[activeItem].drawText( g, positions[4] - ( 256 - offsets[rowIndexes[0]] ), rowY, renderers[item[11 + 3 * selectedRow]].id );
                        rowsDone = true;
                        break;
                    case 2:
                        drawLabel( g, renderers[item[11 + 3 * selectedRow]].id, TextLayout.clipTop + labelOffset, 0 );
                        rowsDone = true;
                        break;
                    case 0:
                        break;
                    case 3:
                        rowY = screenHeight - item[8] * itemH - edgeMargins[2];
                        break;
                    default:
                    {
                        int lineH = rowHeight( 0 );
                        switch( item[9] )
                        {
                            case 5:
                            {
                                int i26 = screenHeight - ( edgeMargins[2] + ( layouts[0].lineHeight * 4 ) );
                                layouts[0].drawTextClipped( g, screenWidth, i26, renderers[item[11 + 3 * selectedRow]].id, alphaMap, 200, false );
                                int i29 = layouts[0].maxWidth;
                                drawCenteredRow( g, centerX - ( i29 >> 1 ), i26 + ( ( ( layouts[0].lineCount - 1 ) * lineH ) >> 1 ), i29 );
                                break;
                            }
                            case 6:
                            {
                                int i26 = screenHeight - ( edgeMargins[2] + positions[5] + ( layouts[0].lineHeight * 3 ) );
                                drawLabel( g, renderers[item[11 + 3 * selectedRow]].id, i26, 0 );
                                int i30 = layouts[0].maxWidth;
                                drawCenteredRow( g, centerX - ( i30 >> 1 ), i26 + ( ( ( layouts[0].lineCount - 1 ) * lineH ) >> 1 ), i30 );
                                break;
                            }
                            case 7:
                            {
                                int i26 = screenHeight - ( edgeMargins[2] + positions[5] + ( layouts[0].lineHeight * 3 ) );
                                layouts[0].drawTextClipped( g, screenWidth, i26, renderers[132 + item[11 + 3 * selectedRow]].id, alphaMap, 200, false );
                                int i31 = layouts[0].maxWidth;
                                drawCenteredRow( g, centerX - ( i31 >> 1 ), i26 + ( ( ( layouts[0].lineCount - 1 ) * lineH ) >> 1 ), i31 );
                                break;
                            }
                            case 8:
                            {
                                int y = edgeMargins[0];
                                for( int row = 0; row < item[8]; row++ )
                                {
                                    layouts[0].drawCenteredText( g, screenWidth, y, renderers[item[11 + 3 * row]].id );
                                    if( row == selectedRow )
                                    {
                                        // arrows on both sides of the selected row
                                        int w = layouts[0].width;
                                        int left = centerX - ( w >> 1 );
                                        Image arrow = BaseCanvas.sheet.getImage( 1250138342498302L );
                                        g.drawImage( arrow, left - arrow.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT );
                                        g.drawImage( BaseCanvas.sheet.getImage( 1251064641231033L ), left + w + 5, y, Graphics.TOP | Graphics.LEFT );
                                    }
                                    y += lineH;
                                }
                                break;
                            }
                            case 9:
                            {
                                int y = edgeMargins[0];
                                for( int row = 0; row < item[8]; row++ )
                                {
                                    layouts[0].drawCenteredText( g, screenWidth, y, renderers[item[11 + 3 * row] + optionValues[row]].id );
                                    if( row == selectedRow )
                                    {
                                        // arrows on both sides of the selected row
                                        int w = layouts[0].width;
                                        int left = centerX - ( w >> 1 );
                                        Image arrow = BaseCanvas.sheet.getImage( 1250138342498302L );
                                        g.drawImage( arrow, left - arrow.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT );
                                        g.drawImage( BaseCanvas.sheet.getImage( 1251064641231033L ), left + w + 5, y, Graphics.TOP | Graphics.LEFT );
                                    }
                                    y += lineH;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        rowsDone = true;
                        break;
                    }
                }

                if( !rowsDone )
                {
                    g.setColor( 0xAAAA00 );
                    for( int var4 = 0; var4 < item[8]; var4++ )
                    {
                        layouts[activeItem].drawText( g, positions[4] - ( 256 - offsets[rowIndexes[var4]] ), rowY + itemH * var4, renderers[item[11 + 3 * var4]].id );
                    }
                }
            }

            // bottom labels, left and right
            activeItem = 0;
            if( item[3] != 0 )
            {
                layouts[activeItem].drawText( g, getX(), getBottomY(), renderers[item[3]].id );
            }

            if( item[5] != 0 )
            {
                layouts[activeItem].drawText( g, screenWidth - layouts[activeItem].textWidth( renderers[item[5]].id ) - positions[4], getBottomY(), renderers[item[5]].id );
            }
            restoreActive();

            // overlay content
            int overlayType = item[7];
            if( overlayType != 0 )
            {
                item = sectionTable[sectionIndex];

                RaceScene race     = raceScene;
                boolean   unlocked = false;
                boolean   locked   = false;
                int       titleId;

                switch( race.phase )
                {
                    case 0:
                        titleId = 0x58;
                        break;
                    case 1:
                        titleId = 0x59;
                        break;
                    default:
                        titleId = 0x5c;
                        break;
                }

                // overlay specific drawing, with layout 0
                saveActive();
                activeItem = 0;
                switch( overlayType )
                {
                    case 4:
                        layouts[1].drawText( g, positions[4], positions[5], renderers[ titleId ].id );
                        layouts[0].drawText( g, positions[4], 22, renderers[ 0x71 ].id );
                        locked = race.isStepLocked( selectedRow );
                        unlocked = race.isStepUnlocked( selectedRow );
                    case 1:
                    {
                        Image img = BaseCanvas.sheet.getImage( imageKeys[ getSlot( 2 )] );
                        g.drawImage( img, ( int ) screenWidth - img.getWidth() >> 1, ( int ) ( screenHeight - img.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 2:
                    {
                        layouts[0].drawText( g, positions[4], 22, renderers[ 0x111 ].id );
                        drawLabel( g, renderers[ 269 ].id, TextLayout.clipTop + labelOffset, 0 );
                        if( BaseCanvas.inputState == 1 )
                        {
                            // User hit some key, advance if correct.
                            comboIndex = BaseCanvas.inputKey == codes[comboIndex] ? comboIndex + 1 : 0;
                        }
                        if( comboIndex == codes.length )
                        {
                            BaseCanvas.flash( 8, 0xff0000 );
                            race.clearFlags();
                            comboIndex = 0;
                        }
                        break;
                    }

                    case 3:
                        drawLabel( g, renderers[ 337 + animIndex ].id, TextLayout.clipTop + labelOffset, 0 );
                        break;
                    case 5:
                        layouts[1].drawText( g, positions[4], positions[5], renderers[ titleId ].id );
                        layouts[0].drawText( g, positions[4], 22, renderers[ 115 ].id );
                        drawPanel( g, getSlot( 2 ) );
                        break;
                    case 6:
                    {
                        drawRadarChart( g, getSlot( 0 ) );
                        locked = race.isFlagClear( getSlot( 0 ) );
                        break;
                    }
                    case 7:
                    {
                        drawItem( g, 113 );
                        Image img2 = BaseCanvas.sheet.getImage( imageKeys[item[13 + 3 * selectedRow]] );
                        g.drawImage( img2, ( int ) screenWidth - img2.getWidth() >> 1, ( int ) ( screenHeight - img2.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        locked = race.isStepLocked( selectedRow );
                        unlocked = race.isStepUnlocked( selectedRow );
                        break;
                    }

                    case 8:
                        drawItem( g, 239 );
                        drawRows( g );
                        break;
                    case 10:
                    {
                        int i54_2 = positions[4];
                        drawItem( g, 231 + race.index );
                        layouts[0].drawGlyph( g, i54_2, 44, ( byte ) 36 );
                        i54_2 += 6;
                        int i56_2 = i54_2 + drawNumber( g, RaceScene.levelRequirements[race.index][0] / 1000, i54_2, 44 );
                        layouts[0].drawText( g, i56_2, 44, renderers[ 256 ].id );
                        int i57_2 = race.bestTimes[race.index][selectedRow];
                        if( i57_2 != -1 )
                        {
                            layouts[0].drawText( g, i54_2, 56, renderers[ 230 ].id );
                            int i58 = i54_2 + ( layouts[0].width + 6 );
                            layouts[0].drawGlyph( g, i58, 56, ( byte ) 36 );
                            i58 += 6;
                            drawNumber( g, i57_2 / 1000, i58, 56 );
                            int i59 = i58 + layouts[0].width;
                            layouts[0].drawText( g, i59, 56, renderers[ 255 ].id );
                        }
                        drawPanel( g, getSlot( 2 ) );
                        break;
                    }
                    case 12:
                    {
                        drawItem( g, 253 );
                        Image i58_2 = BaseCanvas.sheet.getImage( imageKeys[raceScene.stageIndex + 7] );
                        g.drawImage( i58_2, ( int ) screenWidth - i58_2.getWidth() >> 1, ( int ) ( screenHeight - i58_2.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 13:
                    {
                        drawItem( g, 252 );
                        Image i55_3 = BaseCanvas.sheet.getImage( imageKeys[raceScene.currentPuzzle] );
                        g.drawImage( i55_3, ( int ) screenWidth - i55_3.getWidth() >> 1, ( int ) ( screenHeight - i55_3.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case  15:
                        drawItem( g, 267 );
                        break;
                    case 16:
                    {
                        drawItem( g, 266 );
                        Image i56_3 = BaseCanvas.sheet.getImage( 1236205065220427L );
                        g.drawImage( i56_3, ( int ) screenWidth - i56_3.getWidth() >> 1, ( int ) ( screenHeight - i56_3.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 17:
                    {
                        drawItem( g, 253 );
                        layouts[0].drawText( g, positions[4], 22, renderers[ 253 ].id );
                        Image i56_4 = BaseCanvas.sheet.getImage( 1236205065220427L );
                        g.drawImage( i56_4, ( int ) screenWidth - i56_4.getWidth() >> 1, ( int ) ( screenHeight - i56_4.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 18:
                        drawItem( g, 252 );
                        break;
                    case 11:
                    {
                        drawRows( g );
                        break;
                    }
                    case  19:
                        drawItem( g, 17 );
                        break;

                    case 14:
                    {
                        drawItem( g, 231 + race.index );
                        for( int k21 = TextLayout.clipTop, i22 = 0; i22 < 6; k21 += layouts[0].lineHeight, i22++ )
                        {
                            layouts[0].drawText( g, positions[4], k21, renderers[ 257 + i22 ].id );
                        }
                        g.translate( 20, 0 );
                        drawRadarChart( g, race.currentTrack );
                        g.translate( -20, 0 );

                        break;
                    }

                    case 9:
                    {
                        int trackT_ = race.computeTrack();
                        int x = positions[4];
                        layouts[0].drawText( g, x, 22, renderers[ 244 ].id );
                        x += layouts[0].width;
                        drawNumber( g, race.subStep + 1, x, 22 );
                        x += layouts[0].width;
                        layouts[0].drawText( g, x, 22, renderers[ 245 ].id );
                        x += layouts[0].width;
                        drawNumber( g, RaceScene.stageTables[race.stageIndex].length, x, 22 );
                        drawRadarChart( g, trackT_ );
                        int i60 = screenHeight - ( edgeMargins[2] + positions[5] + ( layouts[0].lineHeight * 3 ) );
                        layouts[0].drawTextClipped( g, screenWidth, i60, renderers[ 132 + trackT_ ].id, alphaMap, 200, false );
                        break;
                    }
                    case 20:
                        layouts[0].drawTextClipped( g, screenWidth, centerY, renderers[ 333 ].id, alphaMap, 200, false );
                        break;
                    default:
                        break;
                }

                if( locked || unlocked )
                {
                    activeItem = 1;
                    g.setColor( 0x630810 );
                    int i9 = centerY + 24;
                    g.fillRect( centerX - 80, i9 - 2, 160, 18 );

                    layouts[activeItem].drawCenteredText( g, screenWidth, i9, ( locked ? renderers[ 227 ] : renderers[ 230 ] ).id );
                }
                restoreActive();
            }

            BaseCanvas.needsRedraw = false;
        }
    }


    // Draws one of 32 outline shapes, morphing from the one drawn before. The shapes are
    // loaded, centred on the screen and scaled to 80 pixels on first use.
    private final void drawRadarChart( Graphics g, int i )
    {
        if( currX == null )
        {
            animStep = 0;
            lastSetIndex = 0;
            shapeX = new int[32][];
            int maxLen = 0;
            shapeY = new int[32][];
            for( int k = 0; k < 32; k++ )
            {
                ObjectList l = BaseCanvas.sheet.getObjects( chartKeys[k] );
                int len = l.growth;
                DataInputStream inputstream = new DataInputStream( new ByteArrayInputStream( l.data, l.offset, l.growth ) );
                shapeX[k] = new int[len / 12];// three floats per point
                shapeY[k] = new int[len / 12];
                if( len / 12 > maxLen )
                {
                    maxLen = len / 12;
                }

                int minY = 99999;
                int maxY = -99999;
                int maxX = -99999;
                int minX = 99999;
                try
                {

                    for( int j = 0; j < len / 12; ++j )
                    {
                        int valX = ( int ) inputstream.readFloat() / 100;
                        if( valX > maxX )
                        {
                            maxX = valX;
                        }
                        else if( valX < minX )
                        {
                            minX = valX;
                        }
                        inputstream.readFloat();// middle coordinate is skipped
                        int valY = ( int ) inputstream.readFloat() / 100;
                        if( valY > maxY )
                        {
                            maxY = valY;
                        }
                        else if( valY < minY )
                        {
                            minY = valY;
                        }
                        shapeX[k][j] = valX;
                        shapeY[k][j] = valY;
                    }

                    int l21 = ( int ) ( maxY - minY > maxX - minX ? maxY - minY : maxX - minX );
                    float f3 = ( float ) ( 80 ) / l21;
                    for( int k21 = 0; k21 < shapeX[k].length; ++k21 )
                    {
                        shapeX[k][k21] -= ( minX + maxX ) / 2;
                        shapeY[k][k21] -= ( minY + maxY ) / 2;
                        shapeX[k][k21] = ( int ) ( shapeX[k][k21] * f3 );
                        shapeY[k][k21] = ( int ) ( shapeY[k][k21] * f3 );
                        shapeX[k][k21] += screenWidth / 2;
                        shapeY[k][k21] += screenHeight / 2;
                    }
                    inputstream.close();
                }
                catch( Exception e )
                {
                }
            }

            currX = new int[maxLen];
            currY = new int[maxLen];
            for( int i1 = 0; i1 < maxLen; ++i1 )
            {
                currX[i1] = screenWidth / 2;
                currY[i1] = screenHeight / 2;
            }

            // resample every shape to the same number of points
            for( int j1 = 0; j1 < 32; ++j1 )
            {
                if( shapeX[j1].length != maxLen )
                {
                    int[] curr5X = new int[maxLen];
                    int[] curr5Y = new int[maxLen];
                    float f1 = ( float ) shapeX[j1].length / ( float ) maxLen;
                    for( int l1 = 0; l1 < maxLen; ++l1 )
                    {
                        curr5X[l1] = shapeX[j1][ ( int ) ( l1 * f1 )];
                        curr5Y[l1] = shapeY[j1][ ( int ) ( l1 * f1 )];
                    }
                    shapeX[j1] = curr5X;
                    shapeY[j1] = curr5Y;
                }
            }
        }
        // PRECALC PART ENDS
        if( animStep == 10 )
        {
            System.arraycopy( shapeX[i], 0, currX, 0, shapeX[i].length );
            System.arraycopy( shapeY[i], 0, currY, 0, shapeY[i].length );
            animStep = 100;
        }
        else if( animStep < 10 )
        {
            // move each point half way towards the target shape
            for( int i2 = 0; i2 < currX.length; ++i2 )
            {
                float dx = ( shapeX[i][i2] - currX[i2] ) * -0.5F;
                currX[i2] = ( int ) ( dx + shapeX[i][i2] );
                float dy = ( shapeY[i][i2] - currY[i2] ) * -0.5F;
                currY[i2] = ( int ) ( dy + shapeY[i][i2] );
            }
            ++animStep;
        }
        if( i != lastSetIndex )
        {
            lastSetIndex = i;
            animStep = 0;
        }

        float f2 = animStep >= 5 ? animStep <= 10 ? 255F * ( ( float ) animStep / 10F ) : 255F : 255F * ( 1.0F - ( ( float ) animStep / 10F ) );// brightness
        int j = 0;
        g.setColor((int)f2, (int)f2, (int)f2);
        for( ; j < currX.length - 1; ++j )
        {
            g.drawLine(currX[j], currY[j], currX[j + 1], currY[j + 1]);
        }

        g.drawLine(currX[j], currY[j], currX[0], currY[0]);
        g.translate(1,0);
        for( j = 0; j < currX.length - 1; ++j )
        {
            g.drawLine(currX[j], currY[j], currX[j + 1], currY[j + 1]);
        }

        g.drawLine( currX[j], currY[j], currX[0], currY[0] );
        g.translate(-1,1);
        for( j = 0; j < currX.length - 1; ++j )
        {
            g.drawLine(currX[j], currY[j], currX[j + 1], currY[j + 1]);
        }

        g.drawLine( currX[j], currY[j], currX[0], currY[0] );
        g.translate(1,0);
        for( j = 0; j < currX.length - 1; ++j )
        {
            g.drawLine(currX[j], currY[j], currX[j + 1], currY[j + 1]);
        }

        g.drawLine( currX[j], currY[j], currX[0], currY[0] );
        g.translate(-1,-1);
        g.setColor((int)f2, 0, 0);
        g.fillArc(currX[0] - 3, currY[0] - 3, 6, 6, 0, 360);
    }
}
