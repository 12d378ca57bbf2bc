package unnamed;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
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
    private static final String[] leftHints;
    private static final String[] buttonTexts;
    private static final String[] itemTexts;
    public static final short[] shortsA;
    public static final long[] chartKeys;
    public static final long[] longsE;
    public static final long[] longsV;
    public static final long[] longsA;
    public static final long[] imageKeys;
    public static final int[][] sceneIndex;
    private static int scrollOffset2;
    private static int animIndex;
    public static int[] palette;
    public static int[][] sectionTable;
    public static int screenWidth;
    public static int screenHeight;
    public static long bestTime;
    public static String[] entryNames;
    public static long pauseTime;
    public static float speedA;
    public static long[] durationsB;
    public static int centerX;
    public static int centerY;
    public static Renderer[] renderers;
    public static Image[] images;
    public static TextLayout[] layouts;
    public static GameScreen gameScreen;
    public static short[] sineTable;
    public static RaceScene raceScene;
    public static SlotPool slotPool;
    public static CarModel trackBuilder;
    public static Board board;
    public static SoundPlayer soundPlayer;
    public static GameWorld world;
    public static SceneLayer layer;
    public static SceneRenderer sceneRenderer;
    public static Renderer screenRenderer;
    public static int[] indexesA;
    public static int countA;
    public static boolean flagA;
    public static byte[] bytesA;
    public static int pulsePhase;
    public static int scrollOffset;
    public static int[] indexesD;
    public static long levelTime;
    public static int countD;
    public static int countE;
    public static int[] indexesE;
    public static int countV;
    public static int[] edgeMargins;
    public static long timestampV;
    public static long countdownEnd;
    public static long bestLapMillis;
    public static int countZ;
    public static int[] valuesA;
    public static int[] levelFlags;
    public static int countC;
    public static int activeItem;
    public static int indexE;
    public static int indexF;
    public static int indexU;
    public static int screenMode;
    public static boolean canScrollRight;
    public static int splashFrames;
    public static int selectedIndex;
    public static byte[] markers;
    private Camera camera;
    private long[] slots;
    private Group rootGroup;
    private int[] currY;
    private int[] codes;
    private boolean paused;
    private int[][] shapeX;
    private int[][] shapeY;
    private byte[] buffer;
    private int[] currX;
    private int progressG;
    private int progressH;
    private int counter;
    private int pendingCount;
    private int phaseK;
    private int phaseL;
    private int phaseM;
    private int phaseP;
    private int phaseQ;
    private int animStep;
    private int lastSetIndex;
    private int comboIndex;
    private int pendingSection;
    private World previewWorld;
    private Image2D renderImage;
    private long startTime;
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

    public final void drawScene( Graphics g )
    {
        // main frame redraw — only runs when invalidated
        if( BaseScreen.dirty )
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

            int[] item = sectionTable[countA];

            // title, drawn with layout 1
            saveActive();
            activeItem = 1;
            if( item[2] != 0 )
            {
                layouts[activeItem].drawLine( g, palette[4], palette[5], renderers[item[2]].data );
            }

            // main content, drawn with layout 0
            activeItem = 0;

            int itemH = getLineHeight( 0 );
            int rowY = edgeMargins[0] + palette[5];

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
                            int i22 = 0 + ( itemH * i21 ) + scrollOffset2;
                            if( i22 > TextLayout.clipLeft )
                            {
                                layouts[activeItem].drawWrapped( g, screenWidth, i22, renderers[275 + i21].data, alphaMap, 260, false );
                            }
                            if( i22 > screenHeight )
                            {
                                // break since the rest will also be off-screen
                                break;
                            }
                        }

                        scrollOffset2 -= 1;
                        if( scrollOffset2 < -( itemH * 53 ) )
                        {
                            scrollOffset2 = ( screenHeight - edgeMargins[2] ) - 32;
                        }
                        rowsDone = true;
                        break;
                    }
                    case 1:
                        layouts[activeItem].drawLine( g, palette[4] - ( 256 - sineTable[indexesD[0]] ), rowY, renderers[item[11 + 3 * countE]].data );
                        rowsDone = true;
                        break;
                    case 2:
                        drawMessage( g, renderers[item[11 + 3 * countE]].data, TextLayout.clipLeft + scrollOffset, 0 );
                        rowsDone = true;
                        break;
                    case 0:
                        break;
                    case 3:
                        rowY = screenHeight - item[8] * itemH - edgeMargins[2];
                        break;
                    default:
                    {
                        int lineH = getLineHeight( 0 );
                        switch( item[9] )
                        {
                            case 5:
                            {
                                int i26 = screenHeight - ( edgeMargins[2] + ( layouts[0].lineHeight * 4 ) );
                                layouts[0].drawWrapped( g, screenWidth, i26, renderers[item[11 + 3 * countE]].data, alphaMap, 200, false );
                                int i29 = layouts[0].maxWidth;
                                drawCenteredRow( g, centerX - ( i29 >> 1 ), i26 + ( ( ( layouts[0].lineCount - 1 ) * lineH ) >> 1 ), i29 );
                                break;
                            }
                            case 6:
                            {
                                int i26 = screenHeight - ( edgeMargins[2] + palette[5] + ( layouts[0].lineHeight * 3 ) );
                                drawMessage( g, renderers[item[11 + 3 * countE]].data, i26, 0 );
                                int i30 = layouts[0].maxWidth;
                                drawCenteredRow( g, centerX - ( i30 >> 1 ), i26 + ( ( ( layouts[0].lineCount - 1 ) * lineH ) >> 1 ), i30 );
                                break;
                            }
                            case 7:
                            {
                                int i26 = screenHeight - ( edgeMargins[2] + palette[5] + ( layouts[0].lineHeight * 3 ) );
                                layouts[0].drawWrapped( g, screenWidth, i26, renderers[132 + item[11 + 3 * countE]].data, alphaMap, 200, false );
                                int i31 = layouts[0].maxWidth;
                                drawCenteredRow( g, centerX - ( i31 >> 1 ), i26 + ( ( ( layouts[0].lineCount - 1 ) * lineH ) >> 1 ), i31 );
                                break;
                            }
                            case 8:
                            {
                                int y = edgeMargins[0];
                                for( int row = 0; row < item[8]; row++ )
                                {
                                    layouts[0].drawCentered( g, screenWidth, y, renderers[item[11 + 3 * row]].data );
                                    if( row == countE )
                                    {
                                        // arrows on both sides of the selected row
                                        int w = layouts[0].lastWidth;
                                        int left = centerX - ( w >> 1 );
                                        Image arrow = BaseScreen.resources.loadImage( 1250138342498302L );
                                        g.drawImage( arrow, left - arrow.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT );
                                        g.drawImage( BaseScreen.resources.loadImage( 1251064641231033L ), left + w + 5, y, Graphics.TOP | Graphics.LEFT );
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
                                    layouts[0].drawCentered( g, screenWidth, y, renderers[item[11 + 3 * row] + levelFlags[row]].data );
                                    if( row == countE )
                                    {
                                        // arrows on both sides of the selected row
                                        int w = layouts[0].lastWidth;
                                        int left = centerX - ( w >> 1 );
                                        Image arrow = BaseScreen.resources.loadImage( 1250138342498302L );
                                        g.drawImage( arrow, left - arrow.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT );
                                        g.drawImage( BaseScreen.resources.loadImage( 1251064641231033L ), left + w + 5, y, Graphics.TOP | Graphics.LEFT );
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
                        layouts[activeItem].drawLine( g, palette[4] - ( 256 - sineTable[indexesD[var4]] ), rowY + itemH * var4, renderers[item[11 + 3 * var4]].data );
                    }
                }
            }

            // bottom labels, left and right
            activeItem = 0;
            if( item[3] != 0 )
            {
                layouts[activeItem].drawLine( g, getMargin(), getBottomY(), renderers[item[3]].data );
            }

            if( item[5] != 0 )
            {
                layouts[activeItem].drawLine( g, screenWidth - layouts[activeItem].textWidth( renderers[item[5]].data ) - palette[4], getBottomY(), renderers[item[5]].data );
            }
            restoreActive();

            // overlay content
            int overlayType = item[7];
            if( overlayType != 0 )
            {
                item = sectionTable[countA];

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
                        layouts[1].drawLine( g, palette[4], palette[5], renderers[ titleId ].data );
                        layouts[0].drawLine( g, palette[4], 22, renderers[ 0x71 ].data );
                        locked = race.isStepLocked( countE );
                        unlocked = race.isStepUnlocked( countE );
                    case 1:
                    {
                        Image img = BaseScreen.resources.loadImage( imageKeys[ getSlot( 2 )] );
                        g.drawImage( img, ( int ) screenWidth - img.getWidth() >> 1, ( int ) ( screenHeight - img.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 2:
                    {
                        layouts[0].drawLine( g, palette[4], 22, renderers[ 0x111 ].data );
                        drawMessage( g, renderers[ 269 ].data, TextLayout.clipLeft + scrollOffset, 0 );
                        if( BaseScreen.inputKey != 0 )
                        {
                            // User hit some key, advance if correct.
                            comboIndex = BaseScreen.inputKey == codes[comboIndex] ? comboIndex + 1 : 0;
                            BaseScreen.inputKey = 0;
                        }
                        if( comboIndex == codes.length )
                        {
                            BaseScreen.setState( 8, 0xff0000 );
                            race.clearFlags();
                            comboIndex = 0;
                        }
                        break;
                    }

                    case 3:
                        drawMessage( g, renderers[ 337 + animIndex ].data, TextLayout.clipLeft + scrollOffset, 0 );
                        break;
                    case 5:
                        layouts[1].drawLine( g, palette[4], palette[5], renderers[ titleId ].data );
                        layouts[0].drawLine( g, palette[4], 22, renderers[ 115 ].data );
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
                        Image img2 = BaseScreen.resources.loadImage( imageKeys[item[13 + 3 * countE]] );
                        g.drawImage( img2, ( int ) screenWidth - img2.getWidth() >> 1, ( int ) ( screenHeight - img2.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        locked = race.isStepLocked( countE );
                        unlocked = race.isStepUnlocked( countE );
                        break;
                    }

                    case 8:
                        drawItem( g, 239 );
                        drawRows( g );
                        break;
                    case 10:
                    {
                        int i54_2 = palette[4];
                        drawItem( g, 231 + race.levelIndex );
                        layouts[0].drawChar( g, i54_2, 44, ( byte ) 36 );
                        i54_2 += 6;
                        int i56_2 = i54_2 + drawNumber( g, RaceScene.levelRequirements[race.levelIndex][0] / 1000, i54_2, 44 );
                        layouts[0].drawLine( g, i56_2, 44, renderers[ 256 ].data );
                        int i57_2 = race.bestTimes[race.levelIndex][countE];
                        if( i57_2 != -1 )
                        {
                            layouts[0].drawLine( g, i54_2, 56, renderers[ 230 ].data );
                            int i58 = i54_2 + ( layouts[0].lastWidth + 6 );
                            layouts[0].drawChar( g, i58, 56, ( byte ) 36 );
                            i58 += 6;
                            drawNumber( g, i57_2 / 1000, i58, 56 );
                            int i59 = i58 + layouts[0].lastWidth;
                            layouts[0].drawLine( g, i59, 56, renderers[ 255 ].data );
                        }
                        drawPanel( g, getSlot( 2 ) );
                        break;
                    }
                    case 12:
                    {
                        drawItem( g, 253 );
                        Image i58_2 = BaseScreen.resources.loadImage( imageKeys[raceScene.stageIndex + 7] );
                        g.drawImage( i58_2, ( int ) screenWidth - i58_2.getWidth() >> 1, ( int ) ( screenHeight - i58_2.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 13:
                    {
                        drawItem( g, 252 );
                        Image i55_3 = BaseScreen.resources.loadImage( imageKeys[raceScene.currentPuzzle] );
                        g.drawImage( i55_3, ( int ) screenWidth - i55_3.getWidth() >> 1, ( int ) ( screenHeight - i55_3.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case  15:
                        drawItem( g, 267 );
                        break;
                    case 16:
                    {
                        drawItem( g, 266 );
                        Image i56_3 = BaseScreen.resources.loadImage( 1236205065220427L );
                        g.drawImage( i56_3, ( int ) screenWidth - i56_3.getWidth() >> 1, ( int ) ( screenHeight - i56_3.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 17:
                    {
                        drawItem( g, 253 );
                        layouts[0].drawLine( g, palette[4], 22, renderers[ 253 ].data );
                        Image i56_4 = BaseScreen.resources.loadImage( 1236205065220427L );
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
                        drawItem( g, 231 + race.levelIndex );
                        for( int k21 = TextLayout.clipLeft, i22 = 0; i22 < 6; k21 += layouts[0].lineHeight, i22++ )
                        {
                            layouts[0].drawLine( g, palette[4], k21, renderers[ 257 + i22 ].data );
                        }
                        g.translate( 20, 0 );
                        drawRadarChart( g, race.currentTrack );
                        g.translate( -20, 0 );

                        break;
                    }

                    case 9:
                    {
                        int trackT_ = race.currentTrackId();
                        int x = palette[4];
                        layouts[0].drawLine( g, x, 22, renderers[ 244 ].data );
                        x += layouts[0].lastWidth;
                        drawNumber( g, race.subStep + 1, x, 22 );
                        x += layouts[0].lastWidth;
                        layouts[0].drawLine( g, x, 22, renderers[ 245 ].data );
                        x += layouts[0].lastWidth;
                        drawNumber( g, RaceScene.slotTable[race.stageIndex].length, x, 22 );
                        drawRadarChart( g, trackT_ );
                        int i60 = screenHeight - ( edgeMargins[2] + palette[5] + ( layouts[0].lineHeight * 3 ) );
                        layouts[0].drawWrapped( g, screenWidth, i60, renderers[ 132 + trackT_ ].data, alphaMap, 200, false );
                        break;
                    }
                    case 20:
                        layouts[0].drawWrapped( g, screenWidth, centerY, renderers[ 333 ].data, alphaMap, 200, false );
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

                    layouts[activeItem].drawCentered( g, screenWidth, i9, ( locked ? renderers[ 227 ] : renderers[ 230 ] ).data );
                }
                restoreActive();
            }

            BaseScreen.dirty = false;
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
                ObjectList l = BaseScreen.resources.getModel( chartKeys[k] );
                int len = l.growth;
                DataInputStream inputstream = new DataInputStream( new ByteArrayInputStream( l.data, l.size, l.growth ) );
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
                        if( valX < minX )
                        {
                            minX = valX;
                        }
                        inputstream.readFloat();// middle coordinate is skipped
                        int valY = ( int ) inputstream.readFloat() / 100;
                        if( valY > maxY )
                        {
                            maxY = valY;
                        }
                        if( valY < minY )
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

    // Draws the '|'-separated segments of the text and the scroll arrows.
    public void drawMessage(Graphics g, byte[] text, int y, int x) {
        int count = 0;
        int prevW = 0;
        int start = 0;
        for (int i = 0; i == 0 || text[i - 1] != 0; i++) {
            if (text[i] == '|' || text[i] == 0) {
                System.arraycopy(text, start, dataBytesE, 0, i - start);
                dataBytesE[i - start] = 0;
                y = layouts[activeItem].drawWrapped(g, screenWidth, y, dataBytesE, alphaMap, 260, false);
                if (layouts[activeItem].maxWidth > prevW) {
                    prevW = layouts[activeItem].maxWidth;
                }
                start = i + 1;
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
        if (scrollOffset < 0) {
            for (int k = 0; k < 4; k++) {
                g.drawLine(x2 + k, y2 + k, x2 - k, y2 + k);
            }

            canScrollRight = true;
        } else {
            canScrollRight = false;
        }
    }

    public int drawPrompt(Graphics g, int param) {
        if (BaseScreen.dirty) {
            BaseScreen.dirty = false;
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

            g.drawString(menuLabels[countC], BaseScreen.screenWidth - width >> 1, y + 72, 0);

            int y2 = screenHeight - lineHeight - palette[5];
            g.setColor(palette[3]);

            g.drawString(hintTexts[countC], getMargin(), y2, 0);

            g.drawString(errorTexts[countC], getRightX(g, errorTexts[countC]), y2, 0);
        }

        if ((param & 0x10) == 16 || (param & 0x100) == 256) {
            BaseScreen.keys = 0;
            BaseScreen.pendingAction = 0;
            return 1;
        }

        if ((param & 0x200) == 512) {
            BaseScreen.keys = 0;
            BaseScreen.pendingAction = 0;
            return 0;
        }

        return -1;
    }

    public int drawMenu(Graphics g, int key, int param) {
        int firstSlot = SceneResourceLoader.lowestSetBit(key);
        int lastSlot = SceneResourceLoader.highestSetBit(key);

        if (BaseScreen.dirty) {
            BaseScreen.dirty = false;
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
                if (!SceneResourceLoader.isBitSet(key, j)) {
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

                g.drawString(itemTexts[j], BaseScreen.screenWidth - width >> 1, y, 0);
                y += lineHeight + 4;
            }

            int y2 = screenHeight - lineHeight - palette[5];
            g.setColor(palette[3]);

            g.drawString(leftHints[countC], getMargin(), y2, 0);

            g.drawString(buttonTexts[countC], getRightX(g, buttonTexts[countC]), y2, 0);
        }

        // Move the selection to the previous or next enabled item.
        if (BaseScreen.pendingAction == 1) {
            switch (param) {
                case 1:
                    BaseScreen.pendingAction = 0;
                    if (countC > firstSlot) {
                        do {
                            countC--;
                        } while (!SceneResourceLoader.isBitSet(key, countC));
                    }

                    break;

                case 2:
                    BaseScreen.pendingAction = 0;
                    if (countC < lastSlot) {
                        do {
                            countC++;
                        } while (!SceneResourceLoader.isBitSet(key, countC));
                    }

                    break;
            }
        }

        if ((param & 0x10) == 16 || (param & 0x100) == 256) {
            BaseScreen.keys = 0;
            BaseScreen.pendingAction = 0;
            return 1;
        } else if ((param & 0x200) == 512) {
            BaseScreen.keys = 0;
            BaseScreen.pendingAction = 0;
            return 0;
        }

        return -1;
    }

    public boolean drawSplash(Graphics g, Image image, int bgColor, int delay) {
        if (splashFrames == -1) {
            splashFrames = delay;
            BaseScreen.dirty = true;
        }

        splashFrames--;
        if (splashFrames >= 0) {
            if (BaseScreen.dirty) {
                BaseScreen.dirty = false;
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
        drawMessage(g, renderers[14].data, TextLayout.clipLeft + scrollOffset, 0);
        layouts[0].drawLine(g, getMargin(), getBottomY(), renderers[6].data);
    }

    private void drawItem(Graphics g, int itemIdx) {
        layouts[0].drawLine(g, palette[4], 22, renderers[itemIdx].data);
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

    public final int getMarginX() {
        return palette[4];
    }

    public int getBottomY() {
        return screenHeight - palette[5] - getLineHeight(0);
    }

    public SceneRenderer() {
        this(false);
        codes = parseIntArray(0,
                "\u0004\u0006\u0031\u0033\u0037\u0039");
        buffer = new byte[16];
    }

    private static void initTables() {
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

            if (raceScene.slotTimes[i][0] == 21) {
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
            layouts[0].drawLine(g, 15 + x + 2, y + 1, renderers[(int) raceScene.slotTimes[i][0]].data);

            if (raceScene.isPhase(1)) {
                drawNumber(g, (int) raceScene.slotTimes[i][1], 127, y + 1);
            } else {
                drawTime(g, raceScene.slotTimes[i][1], 127, y + 1, 0);
            }

            y += h + 3;
        }
    }

    public final void drawFrame(Graphics g) {
        if (screenMode != 2) {
            TextLayout smallFont = layouts[0];
            TextLayout largeFont = layouts[1];
            RaceScene rs = raceScene;
            Car playerCar = board.get(7);
            if (playerCar.timerStart != 0 && bestTime - playerCar.timerStart > 500) {
                g.setColor(0xff0000);
                g.fillArc(centerX - 16, screenHeight / 3 - 16, 32, 32, 0, 360);
                g.setColor(0xffffff);
                g.fillRect(centerX - 13, screenHeight / 3 - 3, 26, 6);
            }

            activeItem = 0;
            if (screenMode != 0) {
                if (timestampV > 0) {
                    largeFont.drawCentered(g, screenWidth, (screenHeight - largeFont.lineHeight) / 2, renderers[1].data);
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

            smallFont.drawLine(g, 2, 2, renderers[18].data);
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
            smallFont.drawLine(g, 2, rowY, renderers[242].data);
            int timeX = 2 + (smallFont.lastWidth + 6);
            drawTime(g, bestTime, timeX, rowY, 0);
            rowY += smallFont.lineHeight;
            smallFont.drawLine(g, 2, rowY, renderers[18].data);
            timeX = 2 + (smallFont.lastWidth + 6);
            drawTime(g, bestTime - raceScene.lastTimes[7], timeX, rowY, 0);

            Image dial = BaseScreen.resources.loadImage(318953993838162L);
            int dialX = screenWidth - dial.getWidth();
            int dialY = screenHeight - dial.getHeight();
            g.drawImage(dial, dialX, dialY, 0);

            int selIdx = rs.carSlots[gameScreen.maxSlots].slotIndex;
            Car selCar = board.get(selIdx);

            int gear = selCar.gearIndex;
            // a negative gear is drawn as 'R'
            if (gear < 0) gear = 34;
            largeFont.drawChar(g, dialX + 28, dialY + 14, (byte) (gear + 48));

            int speed = (int) (selCar.speed() * 2.24F) % 1000;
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
            int needleEndX = dialX + (sineTable[needleAngle + 90] >> 4);
            int needleEndY = needleY + (sineTable[needleAngle] >> 4);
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
                Car playerCar2 = board.get(rs.carSlots[7].slotIndex);
                playerCar2.readTransform(matrix);
                headingDeg = (float) Math.toDegrees(Car.atan2f(matrix[10], matrix[2])) + 90.0F;
                transform.postRotate(headingDeg, 0.0F, 0.0F, 1.0F);
                transform.postTranslate(-matrix[3] / 66.0F, matrix[11] / 66.0F, 0.0F);
                transform.postScale(15.0F, 15.0F, 15.0F);

                for (int si = 0; si < 7; si++) {
                    Car carForModel = board.get(rs.carSlots[si].slotIndex);
                    carForModel.readTransform(matrix);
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
        BaseScreen.resources.load(GameScreen.menuIds);
        BaseScreen.screenState = 14;
        paused = true;
    }

    public final void release() {
        alphaMap = null;
        dataBytesE = null;
        indexesE = null;
        palette = null;
        indexesA = null;
        indexesD = null;
        markers = null;
        bytesA = null;
        for (int i = 0; i < indexF; i++) {
            images[i] = null;
        }

        edgeMargins = null;
    }

    public final void loadResources() {
        layouts = new TextLayout[2];
        layouts[0] = new TextLayout();
        layouts[0].configure(BaseScreen.resources.getTileSet(26319119742619L), 10, 10, 0);
        layouts[1] = new TextLayout();
        layouts[1].configure(BaseScreen.resources.getTileSet(39736601269407L), 14, 14, 0);

        images[0] = BaseScreen.resources.loadImage(1202419113591186L);
        images[1] = BaseScreen.resources.loadImage(1168342847682327L);
        images[2] = BaseScreen.resources.loadImage(1167492437693072L);

        for (int i = 0; i < indexF; i++) {
            Image img = images[i];
            if (img != null) {
                edgeMargins[i] = img.getHeight();
            }
        }
    }

    private void applyOptions() {
        int mode = levelFlags[2];
        gameScreen.cameraRig.setFarPlane(valuesA[mode]);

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
                g3d = screenRenderer.m_graphics;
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

        snapshot = BaseScreen.resources.loadImage(331901431015911L);

        ((Transformable) (trackBuilder.surfaceMesh)).setTranslation(0.0F, 0.0F, -5.0F);
        spriteGroup = new Group();
        spriteGroup.addChild(trackBuilder.surfaceMesh);

        sprites = new Sprite3D[7];

        Image2D spriteImage = SceneResourceLoader.createImage2D(332527770496638L, 100);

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
        meshApp.setTexture(1, BaseScreen.resources.loadAppearance(320796721831606L).getTexture(0));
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
            totalWidth += layouts[activeItem].drawChar(gfx, startX + totalWidth, drawY, buffer[len]);
        } while (len > 0);

        layouts[activeItem].lastWidth = totalWidth;
        return totalWidth;
    }

    public final void setState(int eventType) {
        switch (sectionTable[countA][0]) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                break;
            default:
                pushState(eventType);
                startTime = System.currentTimeMillis();
                break;
        }
    }

    private static void initLevelState() {
        int i = 0;
        int j = 2;
        while (i < countZ) {
            indexesA[i] = indexesA[countZ];
            markers[i] = 0;
            indexesD[i] = 20;
            bytesA[i] = (byte) j;
            i++;
            j += 4;
        }

        markers[countE] = 1;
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
        BaseScreen.resources.loadTexts(renderers, countC, count);
        byte[] sep = {35};
        Renderer rnd = renderers[269];
        byte[] sentence = BaseScreen.resourceNames.getBytes();
        rnd.replaceBytes(sentence, sep);
        SceneResourceLoader.collectGarbage();
    }

    private final void drawPanel(Graphics graphics, int modelIndex) {
        if (previewWorld == null) {
            camera = new Camera();
            float aspect = (screenWidth - 2 * palette[4]) / (edgeMargins[1] - 32.0F);
            camera.setPerspective(50.0F, aspect, 1.0F, 1200.0F);

            previewWorld = new World();
            Background skyColor = new Background();
            skyColor.setColorClearEnable(false);
            previewWorld.setBackground(skyColor);

            ((Transformable) camera).translate(0.0F, 35.0F, 60.0F);
            ((Transformable) camera).postRotate(-30.0F, 1.0F, 0.0F, 0.0F);

            ((Group) previewWorld).addChild(camera);
            previewWorld.setActiveCamera(camera);
        }

        screenRenderer.m_graphics.bindTarget(graphics, true, 14);
        screenRenderer.m_graphics.setViewport(palette[4], edgeMargins[0], screenWidth - 2 * palette[4], edgeMargins[1] - 32);

        if (modelIndex != phaseP) {
            phaseP = modelIndex;

            if (rootGroup != null) {
                ((Group) previewWorld).removeChild(rootGroup);
            }

            rootGroup = RaceScene.buildCarGroup(phaseP, 2);
            ((Group) previewWorld).addChild(rootGroup);
            // a fresh model starts at the current spin angle
            ((Node) rootGroup.find(2)).postRotate(phaseQ - 5, 0.0F, 1.0F, 0.0F);
        }

        ((Node) rootGroup.find(2)).postRotate(5.0F, 0.0F, 1.0F, 0.0F);
        phaseQ += 5;
        if (phaseQ > 355) {
            phaseQ = 0;
        }

        screenRenderer.m_graphics.render(previewWorld);
        screenRenderer.m_graphics.releaseTarget();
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

    private final void drawCenteredRow(Graphics gfx, int startX, int y, int arrowWidth) {
        if (countE != 0) {
            Image arrowImg = BaseScreen.resources.loadImage(1250138342498302L);
            gfx.drawImage(arrowImg,
                    startX - arrowImg.getWidth() - 5,
                    y, 0);
        }
        int max = sectionTable[countA][8] - 1;
        if (countE < max) {
            Image rightArrow = BaseScreen.resources.loadImage(1251064641231033L);
            gfx.drawImage(rightArrow,
                    startX + arrowWidth + 5,
                    y, 0);
        }
    }

    private final void executeOpcode(int index) {
        if (index < 0) {
            RaceScene race = raceScene;
            int item = countE;
            boolean teardown = false;
            boolean openSequence = false;
            switch (index) {
                case -39:
                    flushSlots(-1);
                    if (!this.paused) {
                        pause();
                    }
                    enterSection(41);
                    break;
                case -38:
                    releaseSlots(-1);
                    enterSection(30);
                    break;
                case -37:
                    if (!this.paused) {
                        pause();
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
                    enterSection(47 + race.levelIndex);
                    submitSlots();
                    break;
                case -34:
                    race.endRace();
                    if (race.recordResult(race.placeIndex)) {
                        if (race.isLevelComplete(race.levelIndex)) {
                            if (race.isFinished()) {
                                sceneRenderer.enterSection(44);
                                break;
                            } else {
                                sceneRenderer.enterSection(43);
                                break;
                            }
                        } else {
                            sceneRenderer.enterSection(54);
                            break;
                        }
                    } else {
                        enterSection(47 + race.levelIndex);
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
                    BaseScreen.phaseCounter = 3;
                    enterSection(1);
                    pause();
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
                    race.updateSlotForStep();
                    enterSection(41);
                    break;
                case -26:
                    race.resetAllResults();
                    enterSection(40);
                    break;
                case -25:
                    race.resetProgress();
                    enterSection(75);
                    break;
                case -24:
                    if (!race.isPlayerLeading()) {
                        enterSection(74);
                        break;
                    } else if (race.advanceStage()) {
                        enterSection(73);
                        pause();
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
                        soundPlayer.stopAt(0);
                    } else {
                        soundPlayer.playAt(0, 50, 9999);
                    }
                    SceneResourceLoader.collectGarbage();
                    break;
                case -19:
                    levelFlags[0] = levelFlags[0] != 0 ? 0 : 1;
                    break;
                case -18:
                    race.phase = 1;
                    if (race.isAvailable(1)) {
                        enterSection(77);
                        break;
                    } else {
                        race.resetProgress();
                        enterSection(75);
                        break;
                    }
                case -17:
                    race.currentTrack = getSlot(0);
                    race.stepIndex = item;
                    race.shapeId = getSlot(2);
                    enterSection(42);
                    break;
                case -16:
                    if (!race.isStepLocked(item) && !race.isStepUnlocked(item)) {
                        race.levelIndex = item;
                        enterSection(47 + race.levelIndex);
                        submitSlots();
                    }
                    break;
                case -15:
                    race.phase = 0;
                    if (!race.isAvailable(0)) {
                        race.resetAllResults();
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
                                race.selectStage(item);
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
                    BaseScreen.screenState = 9;
                    BaseScreen.phaseCounter = 3;
                    enterSection(1);
                    break;
                case -9:
                    gameScreen.startMusic();
                    pushState(7);
                    break;
                case -8:
                    BaseScreen.screenState = 1;
                    break;
                case -7:
                    BaseScreen.screenState = 8;
                    BaseScreen.phaseCounter = 3;
                    initTables();
                    enterSection(sectionTable[countA][0]);
                    break;
                case -6:
                    {
                        BaseScreen.screenState = 9;
                        BaseScreen.phaseCounter = 3;
                        long elapsed = System.currentTimeMillis() - (levelTime + bestTime);
                        levelTime += elapsed;
                        bestTime += elapsed;
                        pauseTime += System.currentTimeMillis() - startTime;
                        enterSection(1);
                        break;
                    }
                case -4:
                    race.shapeId = getSlot(2);
                    if (!race.isPhase(1)) {
                        enterSection(20 + race.currentPuzzle);
                        break;
                    } else {
                        enterSection(71);
                        break;
                    }
                case -2:
                    {
                        int targetSection = getSlot(0);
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
                    soundPlayer.stopAt(0);
                    SceneResourceLoader.collectGarbage();
                }
                race.generateRound();
                this.phaseP = -1;
                this.camera = null;
                this.previewWorld = null;
                screenRenderer.m_graphics.setCamera(null, null);
                screenRenderer.m_graphics.resetLights();
                this.currX = null;
                this.currY = null;
                this.shapeX = (int[][]) null;
                this.shapeY = (int[][]) null;
                if (this.pendingSection >= 0) {
                    releaseSlots(raceScene.shapeId);
                } else {
                    flushSlots(raceScene.shapeId);
                }
                BaseScreen.resources.unloadEntries(GameScreen.menuIds);
                SceneResourceLoader.collectGarbage();
                this.paused = false;
                BaseScreen.screenState = 13;
            } else if (openSequence) {
                this.pendingSection = item;
                BaseScreen.resources.load(GameScreen.slotTable[item]);
                BaseScreen.screenState = 14;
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
        if (BaseScreen.pendingAction == 1) {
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
            BaseScreen.pendingAction = 0;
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
            BaseScreen.dirty = true;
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
        BaseScreen.dirty = true;
    }

    public final void setup(BaseScreen applet, int imageCount, int[][] definitions) {
        screenWidth = BaseScreen.screenWidth;
        screenHeight = BaseScreen.screenHeight;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        indexF = imageCount;
        images = new Image[indexF];
        edgeMargins = new int[indexF];
        sectionTable = definitions;
        selectedIndex = -1;
        palette = new int[12];
        palette[0] = 0;
        palette[1] = 16777215;
        palette[11] = 16776960;
        palette[2] = 16777215;
        palette[3] = 16777215;
        palette[4] = 4;
        palette[5] = 3;
        palette[6] = 15;
        palette[7] = 0;
        palette[8] = 16777215;
        palette[9] = 33008;
        palette[10] = 5263440;
        activeItem = 0;
        countZ = palette[6];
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
        indexesA[palette[6]] = palette[1];
        initLevelState();
        countE = 0;
        markers[0] = 1;
        countA = 0;
        this.alphaMap = new byte[512];
        this.dataBytesE = new byte[512];
        this.pendingSection = -1;
        this.paused = true;
        this.slots = new long[18];
        palette[8] = 16777215;
        TextLayout.clipLeft = 53;
        TextLayout.clipRight = BaseScreen.screenHeight - 16;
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
        BaseScreen.resources.load(this.slots);
        BaseScreen.screenState = 14;
    }

    private final void flushSlots(int system) {
        if (system != -1) {
            for (int i = 0; i < 8; i++) {
                if (this.slots[i] == durationsB[system >> 16]) {
                    this.slots[i] = 0;
                }
            }
        }
        BaseScreen.resources.unloadEntries(this.slots);
        for (int i2 = 0; i2 < 8; i2++) {
            this.slots[i2] = 0;
        }
    }

    private final void releaseSlots(int system) {
        if (system != -1) {
            int i = 0;
            while (i < GameScreen.slotTable[this.pendingSection].length) {
                long value = GameScreen.slotTable[this.pendingSection][i];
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
            BaseScreen.resources.unloadEntries(this.slots);
        } else {
            BaseScreen.resources.unloadEntries(GameScreen.slotTable[this.pendingSection]);
        }
        this.pendingSection = -1;
    }

    static {
        // language menu and sound prompt texts by language: en, fr, it, de, es
        menuLabels = new String[] {"Enable sound?", "Activer le son ?", "Attivare l'audio?", "Ton aktivieren?", "\u00bfActivar el sonido?"};
        hintTexts = new String[] {"Yes", "Oui", "S\u00ec", "Ja", "S\u00ed"};
        errorTexts = new String[] {"No", "Non", "No", "Nein", "No"};
        leftHints = new String[] {"Select", "Choisir", "Scegli", "W\u00e4hlen", "Elegir"};
        buttonTexts = new String[] {"Exit", "Quitter", "Esci", "Beenden", "Salir"};
        itemTexts = new String[] {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol"};
        // 256 * sin(i) for i = 0..90 degrees, at most 255
        shortsA = new short[] {
            0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66,
            70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, 127, 131,
            135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187,
            190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228,
            230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251,
            252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 255
        };
        // track outlines: the centre line of each track
        chartKeys = new long[32];
        for (int k = 0; k < 32; k++) {
            chartKeys[k] = GameScreen.stageTable[k][0];
        }
        // car shape models by car id & 255; the race and the menu use the same models
        longsV = new long[] {
            1331271754123871L, 1305989438794324L, 1318762484675444L, 1344873636195742L,
            1357618937481715L, 1370886569906585L, 1383754095411896L, 1396587261178839L,
            1411246423592804L, 1424658412669226L, 1439287571652890L, 1453122611326843L
        };
        longsA = longsV;
        longsE = longsV;
        imageKeys = GameScreen.menuIds;
        // menu sections: id, flags, title, left soft key text and opcode, right soft key text and opcode, overlay,
        // row count, display variant, navigation; then per row its text, opcode (a section id >= 0) and data
        sceneIndex = new int[][] {
            {1, 0, 87, 85, 0, 0, 0, 0, 7, 8, 0, 88, -15, 0, 89, -18, 0, 92, -14, 0, 90, 2, 0, 91, 4, 0, 93, 3, 0, 94, -9, 0}, // main menu
            {2, 0, 90, 106, 0, 86, 1, 0, 4, 9, 0, 216, -19, 0, 218, -20, 0, 220, -21, 0, 223, -22, 0}, // options: sound effects, music, detail, auto-accelerate
            {3, 1, 93, 107, 6, 86, 1, 2, 0, 0, 0}, // about
            {4, 0, 91, 85, 0, 86, 1, 0, 5, 8, 0, 109, -23, 0, 88, -23, 0, 89, -23, 0, 92, -23, 0, 90, -23, 0}, // help topics
            {5, 1, 91, 0, 0, 86, 4, 3, 0, 0, 0}, // help page
            {6, 1, 107, 0, 0, 86, 3, 0, 1, 4, 4, 107, 0, 0}, // credits
            {7, 0, 97, 85, 0, 86, -7, 0, 2, 8, 0, 95, -8, 0, 96, -7, 0}, // quit confirmation
            {10, 4, 98, 85, 0, 99, -6, 0, 3, 8, 0, 99, -6, 0, 100, -11, 0, 101, -30, 0}, // race paused
            {11, 4, 98, 85, 0, 0, 0, 0, 1, 8, 0, 102, -7, 0}, // menus interrupted
            {20, 1, 108, 105, 0, 86, -28, 6, 9, 7, 2, 0, -2, 0, 1, -2, 0, 2, -2, 0, 3, -2, 0, 4, -2, 0, 5, -2, 0, 6, -2, 0, 7, -2, 0, 8, -2, 0}, // quick race tracks, series 0
            {21, 1, 108, 105, 0, 86, -28, 6, 7, 7, 2, 9, -2, 0, 10, -2, 0, 11, -2, 0, 12, -2, 0, 13, -2, 0, 14, -2, 0, 15, -2, 0}, // quick race tracks, series 1
            {22, 1, 108, 105, 0, 86, -28, 6, 9, 7, 2, 16, -2, 0, 17, -2, 0, 18, -2, 0, 19, -2, 0, 20, -2, 0, 21, -2, 0, 22, -2, 0, 23, -2, 0, 24, -2, 0}, // quick race tracks, series 2
            {23, 1, 108, 105, 0, 86, -28, 6, 5, 7, 2, 25, -2, 0, 26, -2, 0, 27, -2, 0, 28, -2, 0, 29, -2, 0}, // quick race tracks, series 3
            {24, 1, 108, 105, 0, 86, -28, 6, 8, 7, 2, 30, -2, 0, 31, -2, 0, 0, -2, 0, 1, -2, 0, 2, -2, 0, 3, -2, 0, 4, -2, 0, 5, -2, 0}, // quick race tracks, series 4
            {25, 1, 108, 105, 0, 86, -28, 6, 10, 7, 2, 6, -2, 0, 7, -2, 0, 8, -2, 0, 9, -2, 0, 10, -2, 0, 11, -2, 0, 12, -2, 0, 13, -2, 0, 14, -2, 0, 15, -2, 0}, // quick race tracks, series 5
            {26, 1, 108, 105, 0, 86, -28, 6, 13, 7, 2, 16, -2, 0, 17, -2, 0, 18, -2, 0, 19, -2, 0, 20, -2, 0, 21, -2, 0, 22, -2, 0, 23, -2, 0, 24, -2, 0, 25, -2, 0, 26, -2, 0, 27, -2, 0, 28, -2, 0}, // quick race tracks, series 6
            {27, 1, 108, 105, 0, 86, -28, 6, 9, 7, 2, 29, -2, 0, 30, -2, 0, 31, -2, 0, 0, -2, 0, 1, -2, 0, 2, -2, 0, 3, -2, 0, 4, -2, 0, 5, -2, 0}, // quick race tracks, series 7
            {30, 0, 0, 85, 0, 86, 1, 4, 8, 5, 2, 116, -13, 7, 117, -13, 8, 118, -13, 9, 119, -13, 10, 120, -13, 11, 121, -13, 12, 122, -13, 13, 123, -13, 14}, // series (quick race) or cup (cups)
            {31, 1, 0, 85, 0, 86, -38, 5, 4, 5, 2, 164, -4, 1 | 0 << 16, 165, -4, 1 | 1 << 16, 166, -4, 1 | 2 << 16, 167, -4, 1 | 3 << 16}, // cars, series 0
            {32, 1, 0, 85, 0, 86, -38, 5, 4, 5, 2, 168, -4, 0 | 4 << 16, 169, -4, 0 | 5 << 16, 170, -4, 0 | 6 << 16, 171, -4, 0 | 7 << 16}, // cars, series 1
            {33, 1, 0, 85, 0, 86, -38, 5, 4, 5, 2, 172, -4, 2 | 8 << 16, 173, -4, 2 | 9 << 16, 174, -4, 2 | 10 << 16, 175, -4, 2 | 11 << 16}, // cars, series 2
            {34, 1, 0, 85, 0, 86, -38, 5, 14, 5, 2, 176, -4, 3 | 12 << 16, 177, -4, 3 | 13 << 16, 178, -4, 4 | 14 << 16, 179, -4, 4 | 15 << 16, 180, -4, 4 | 16 << 16, 181, -4, 4 | 17 << 16, 182, -4, 5 | 18 << 16, 183, -4, 5 | 19 << 16, 184, -4, 5 | 20 << 16, 185, -4, 5 | 21 << 16, 186, -4, 6 | 22 << 16, 187, -4, 6 | 23 << 16, 188, -4, 6 | 24 << 16, 189, -4, 6 | 25 << 16}, // cars, series 3
            {35, 1, 0, 85, 0, 86, -38, 5, 4, 5, 2, 190, -4, 8 | 26 << 16, 191, -4, 8 | 27 << 16, 192, -4, 8 | 28 << 16, 193, -4, 8 | 29 << 16}, // cars, series 4
            {36, 1, 0, 85, 0, 86, -38, 5, 8, 5, 2, 194, -4, 4 | 30 << 16, 195, -4, 4 | 31 << 16, 196, -4, 4 | 32 << 16, 197, -4, 4 | 33 << 16, 198, -4, 7 | 34 << 16, 199, -4, 7 | 35 << 16, 200, -4, 7 | 36 << 16, 201, -4, 7 | 37 << 16}, // cars, series 5
            {37, 1, 0, 85, 0, 86, -38, 5, 8, 5, 2, 194, -4, 4 | 30 << 16, 195, -4, 4 | 31 << 16, 196, -4, 4 | 32 << 16, 197, -4, 4 | 33 << 16, 202, -4, 7 | 38 << 16, 200, -4, 7 | 36 << 16, 203, -4, 7 | 39 << 16, 201, -4, 7 | 37 << 16}, // cars, series 6
            {38, 1, 0, 85, 0, 86, -38, 5, 12, 5, 2, 204, -4, 9 | 40 << 16, 205, -4, 9 | 41 << 16, 206, -4, 9 | 42 << 16, 207, -4, 9 | 43 << 16, 208, -4, 10 | 44 << 16, 209, -4, 10 | 45 << 16, 210, -4, 10 | 46 << 16, 211, -4, 10 | 47 << 16, 212, -4, 11 | 48 << 16, 213, -4, 11 | 49 << 16, 214, -4, 11 | 50 << 16, 215, -4, 11 | 51 << 16}, // cars, series 7
            {40, 0, 88, 102, 0, 86, 1, 0, 1, 2, 0, 263, -27, 0}, // new championship
            {41, 0, 0, 85, 0, 86, 1, 4, 7, 5, 2, 231, -16, 0, 232, -16, 1, 233, -16, 2, 234, -16, 3, 235, -16, 4, 236, -16, 5, 237, -16, 6}, // championship levels
            {42, 1, 88, 105, -29, 86, -35, 14, 0, 0, 0}, // championship race start
            {43, 0, 88, 102, -30, 0, 0, 18, 0, 0, 0}, // level complete
            {44, 0, 88, 102, -30, 0, 0, 19, 0, 0, 0}, // championship won
            {45, 0, 88, 85, 0, 86, 1, 0, 2, 8, 0, 102, -27, 0, 103, -26, 0}, // saved championship
            {47, 1, 88, 85, 0, 86, -39, 10, 2, 7, 2, 0, -17, 1 | 0 << 16, 1, -17, 1 | 1 << 16}, // races of level 0
            {48, 1, 88, 85, 0, 86, -39, 10, 3, 7, 2, 2, -17, 0 | 4 << 16, 3, -17, 0 | 5 << 16, 4, -17, 0 | 6 << 16}, // races of level 1
            {49, 1, 88, 85, 0, 86, -39, 10, 3, 7, 2, 5, -17, 2 | 8 << 16, 6, -17, 2 | 9 << 16, 7, -17, 2 | 10 << 16}, // races of level 2
            {50, 1, 88, 85, 0, 86, -39, 10, 4, 7, 2, 8, -17, 3 | 12 << 16, 9, -17, 3 | 13 << 16, 10, -17, 4 | 14 << 16, 11, -17, 4 | 15 << 16}, // races of level 3
            {51, 1, 88, 85, 0, 86, -39, 10, 4, 7, 2, 12, -17, 8 | 26 << 16, 13, -17, 8 | 27 << 16, 14, -17, 8 | 28 << 16, 15, -17, 8 | 29 << 16}, // races of level 4
            {52, 1, 88, 85, 0, 86, -39, 10, 4, 7, 2, 16, -17, 4 | 30 << 16, 17, -17, 4 | 31 << 16, 18, -17, 4 | 32 << 16, 19, -17, 4 | 33 << 16}, // races of level 5
            {53, 1, 88, 85, 0, 86, -39, 10, 4, 7, 2, 20, -17, 4 | 30 << 16, 21, -17, 4 | 31 << 16, 22, -17, 4 | 32 << 16, 23, -17, 4 | 33 << 16}, // races of level 6
            {54, 0, 88, 102, 0, 0, 0, 0, 1, 2, 0, 264, -35, 0}, // level not won
            {55, 0, 88, 102, -34, 0, 0, 8, 0, 0, 0}, // championship race results
            {71, 1, 89, 105, -29, 86, -37, 9, 0, 0, 0}, // cup race start
            {73, 0, 89, 102, -33, 0, 0, 12, 0, 0, 0}, // cup won, next cup
            {74, 0, 89, 111, 0, 94, -30, 0, 1, 2, 0, 265, -33, 0}, // cup lost
            {75, 0, 89, 102, 0, 86, 1, 0, 1, 2, 0, 268, 30, 0}, // new cups
            {76, 0, 110, 102, -24, 0, 0, 11, 0, 0, 0}, // cup standings
            {77, 0, 89, 85, 0, 86, 1, 0, 2, 8, 0, 102, -33, 0, 103, -25, 0}, // saved cups
            {79, 0, 89, 102, -32, 0, 0, 8, 0, 0, 0}, // cup race results
            {80, 0, 89, 102, -30, 0, 0, 15, 0, 0, 0}, // every cup won
            {91, 0, 92, 102, -37, 0, 0, 8, 0, 0, 0}, // quick race results
            {100, 0, 0, 85, 0, 0, 0, 20, 2, 8, 0, 111, -11, 0, 101, -30, 0}  // car wrecked
        };
        entryNames = new String[] {"tc3car", "tc3cup", "tc3trk", "tc3opt"};
        // car skins by car id >> 16
        durationsB = new long[] {
            1468061050358851L, 1485010628170715L, 1501776872389809L, 1518857801529228L,
            1535561485973580L, 1552621752322682L, 1569509135350269L, 1586603463167139L,
            1603871160761239L, 1625868530702090L, 1647212088474609L, 1668373990611672L,
            1987862868374572L, 2004708834420645L, 1923911328974555L, 1938822802706125L,
            1955956954046756L, 1971959847006815L, 2127448949840039L, 2143690865938656L,
            2159914015187313L, 2179774650027599L, 2263473439161746L, 2279780132145493L,
            2296169588383355L, 2310776713700474L, 2325547370273948L, 2339797269022003L,
            2354571048380879L, 2371145976845989L, 2200060100104873L, 2214025569916218L,
            2229732526567955L, 2247450655628545L, 2093502045392942L, 2111507230123209L,
            2040582359131022L, 2076170960271415L, 2023828913218803L, 2056729967620507L,
            1687404230612578L, 1707875089905819L, 1725346686281319L, 1748400364112405L,
            1768895770633733L, 1788245144624811L, 1809450094788774L, 1828889728251349L,
            1847045320424627L, 1867480693589564L, 1885491179789418L, 1903715344253874L
        };
        // camera far plane by levelFlags[2]
        valuesA = new int[] {800, 1000, 1200};
        sineTable = new short[450];
        splashFrames = -1;
    }
}
