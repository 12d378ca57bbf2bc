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
    private static final String[] soundPrompts;
    private static final String[] yesTexts;
    private static final String[] noTexts;
    private static final String[] selectTexts;
    private static final String[] exitTexts;
    private static final String[] languageNames;
    public static final short[] quarterSine;
    public static final long[] outlineKeys;
    public static final long[] previewModelKeys;
    public static final long[] rivalModelKeys;
    public static final long[] playerModelKeys;
    public static final long[] imageKeys;
    public static final int[][] menuSections;
    private static int creditsY;
    private static int helpTopic;
    public static int[] palette;
    public static int[][] sectionTable;
    public static int screenWidth;
    public static int screenHeight;
    public static long raceTime;
    public static String[] storeNames;
    public static long pauseTime;
    public static float deltaTime;
    public static long[] carSkinKeys;
    public static int centerX;
    public static int centerY;
    public static Renderer[] texts;
    public static Image[] images;
    public static TextLayout[] fonts;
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
    public static int[] rowColors;
    public static int currentSection;
    public static boolean canScrollDown;
    public static byte[] rowDelays;
    public static int pulsePhase;
    public static int scrollOffset;
    public static int[] rowAngles;
    public static long raceStartTime;
    public static int savedSection;
    public static int selectedRow;
    public static int[] sectionRows;
    public static int savedRow;
    public static int[] imageHeights;
    public static long countdownLeft;
    public static long countdownEnd;
    public static long bestLapMillis;
    public static int maxRows;
    public static int[] farPlanes;
    public static int[] options;
    public static int language;
    public static int activeFont;
    public static int savedFont;
    public static int numImages;
    public static int indexU;
    public static int raceState;
    public static boolean canScrollUp;
    public static int splashFrames;
    public static int selectedIndex;
    public static byte[] rowStates;
    private Camera previewCamera;
    private long[] carKeys;
    private Group previewGroup;
    private int[] currY;
    private int[] cheatKeys;
    private boolean menusLoaded;
    private int[][] shapeX;
    private int[][] shapeY;
    private byte[] digitBuffer;
    private int[] currX;
    private int mapCenterX;
    private int mapCenterY;
    private int mapWidth;
    private int mapHeight;
    private int mapX;
    private int mapY;
    private int mapBottom;
    private int previewCar;
    private int previewAngle;
    private int morphStep;
    private int shownOutline;
    private int cheatProgress;
    private int loadedSeries;
    private World previewWorld;
    private Image2D mapImage;
    private long pauseStart;
    private Sprite3D[] mapSprites;
    private Image mapOverlay;
    private Transform mapTransform;
    private float headingDeg;
    private Background background;
    private Group mapGroup;
    private Camera mapCamera;
    private float[] matrix;
    private Graphics3D g3d;
    private Mesh mapMesh;
    public byte[] lineBuffer;
    public byte[] segmentBuffer;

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
                g.drawImage( images[1], 0, imageHeights[0], Graphics.TOP | Graphics.LEFT );
            }
            if( images[2] != null )
            {
                g.drawImage( images[2], 0, screenHeight - imageHeights[2], Graphics.TOP | Graphics.LEFT );
            }

            int[] section = sectionTable[currentSection];

            // title, drawn with layout 1
            saveActive();
            activeFont = 1;
            if( section[2] != 0 )
            {
                fonts[activeFont].drawLine( g, palette[4], palette[5], texts[section[2]].data );
            }

            // main content, drawn with layout 0
            activeFont = 0;

            int rowH = getLineHeight( 0 );
            int rowY = imageHeights[0] + palette[5];

            // for certain display variants we don't need the normal content rows
            boolean rowsDone = false;

            if( section[8] != 0 )
            {
                switch( section[9] )
                {
                    case 4:
                    {
                        // scrolling list of 54 lines
                        for( int line = 0; line < 54; ++line )
                        {
                            int lineY = 0 + ( rowH * line ) + creditsY;
                            if( lineY > TextLayout.clipTop )
                            {
                                fonts[activeFont].drawWrapped( g, screenWidth, lineY, texts[275 + line].data, lineBuffer, 260, false );
                            }
                            if( lineY > screenHeight )
                            {
                                // break since the rest will also be off-screen
                                break;
                            }
                        }

                        creditsY -= 1;
                        if( creditsY < -( rowH * 53 ) )
                        {
                            creditsY = ( screenHeight - imageHeights[2] ) - 32;
                        }
                        rowsDone = true;
                        break;
                    }
                    case 1:
                        fonts[activeFont].drawLine( g, palette[4] - ( 256 - sineTable[rowAngles[0]] ), rowY, texts[section[11 + 3 * selectedRow]].data );
                        rowsDone = true;
                        break;
                    case 2:
                        drawMessage( g, texts[section[11 + 3 * selectedRow]].data, TextLayout.clipTop + scrollOffset, 0 );
                        rowsDone = true;
                        break;
                    case 0:
                        break;
                    case 3:
                        rowY = screenHeight - section[8] * rowH - imageHeights[2];
                        break;
                    default:
                    {
                        int lineH = getLineHeight( 0 );
                        switch( section[9] )
                        {
                            case 5:
                            {
                                int textY = screenHeight - ( imageHeights[2] + ( fonts[0].lineHeight * 4 ) );
                                fonts[0].drawWrapped( g, screenWidth, textY, texts[section[11 + 3 * selectedRow]].data, lineBuffer, 200, false );
                                int textWidth = fonts[0].maxWidth;
                                drawRowArrows( g, centerX - ( textWidth >> 1 ), textY + ( ( ( fonts[0].lineCount - 1 ) * lineH ) >> 1 ), textWidth );
                                break;
                            }
                            case 6:
                            {
                                int textY = screenHeight - ( imageHeights[2] + palette[5] + ( fonts[0].lineHeight * 3 ) );
                                drawMessage( g, texts[section[11 + 3 * selectedRow]].data, textY, 0 );
                                int textWidth = fonts[0].maxWidth;
                                drawRowArrows( g, centerX - ( textWidth >> 1 ), textY + ( ( ( fonts[0].lineCount - 1 ) * lineH ) >> 1 ), textWidth );
                                break;
                            }
                            case 7:
                            {
                                int textY = screenHeight - ( imageHeights[2] + palette[5] + ( fonts[0].lineHeight * 3 ) );
                                fonts[0].drawWrapped( g, screenWidth, textY, texts[132 + section[11 + 3 * selectedRow]].data, lineBuffer, 200, false );
                                int textWidth = fonts[0].maxWidth;
                                drawRowArrows( g, centerX - ( textWidth >> 1 ), textY + ( ( ( fonts[0].lineCount - 1 ) * lineH ) >> 1 ), textWidth );
                                break;
                            }
                            case 8:
                            {
                                int y = imageHeights[0];
                                for( int row = 0; row < section[8]; row++ )
                                {
                                    fonts[0].drawCentered( g, screenWidth, y, texts[section[11 + 3 * row]].data );
                                    if( row == selectedRow )
                                    {
                                        // arrows on both sides of the selected row
                                        int w = fonts[0].lastWidth;
                                        int left = centerX - ( w >> 1 );
                                        Image arrow = BaseScreen.resources.getImage( 1250138342498302L );
                                        g.drawImage( arrow, left - arrow.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT );
                                        g.drawImage( BaseScreen.resources.getImage( 1251064641231033L ), left + w + 5, y, Graphics.TOP | Graphics.LEFT );
                                    }
                                    y += lineH;
                                }
                                break;
                            }
                            case 9:
                            {
                                int y = imageHeights[0];
                                for( int row = 0; row < section[8]; row++ )
                                {
                                    fonts[0].drawCentered( g, screenWidth, y, texts[section[11 + 3 * row] + options[row]].data );
                                    if( row == selectedRow )
                                    {
                                        // arrows on both sides of the selected row
                                        int w = fonts[0].lastWidth;
                                        int left = centerX - ( w >> 1 );
                                        Image arrow = BaseScreen.resources.getImage( 1250138342498302L );
                                        g.drawImage( arrow, left - arrow.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT );
                                        g.drawImage( BaseScreen.resources.getImage( 1251064641231033L ), left + w + 5, y, Graphics.TOP | Graphics.LEFT );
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
                    for( int row = 0; row < section[8]; row++ )
                    {
                        fonts[activeFont].drawLine( g, palette[4] - ( 256 - sineTable[rowAngles[row]] ), rowY + rowH * row, texts[section[11 + 3 * row]].data );
                    }
                }
            }

            // bottom labels, left and right
            activeFont = 0;
            if( section[3] != 0 )
            {
                fonts[activeFont].drawLine( g, getMargin(), getBottomY(), texts[section[3]].data );
            }

            if( section[5] != 0 )
            {
                fonts[activeFont].drawLine( g, screenWidth - fonts[activeFont].textWidth( texts[section[5]].data ) - palette[4], getBottomY(), texts[section[5]].data );
            }
            restoreActive();

            // overlay content
            int overlayType = section[7];
            if( overlayType != 0 )
            {
                section = sectionTable[currentSection];

                RaceScene race     = raceScene;
                boolean   finished = false;
                boolean   locked   = false;
                int       titleId;

                switch( race.gameMode )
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
                activeFont = 0;
                switch( overlayType )
                {
                    case 4:
                        fonts[1].drawLine( g, palette[4], palette[5], texts[ titleId ].data );
                        fonts[0].drawLine( g, palette[4], 22, texts[ 0x71 ].data );
                        locked = race.isLocked( selectedRow );
                        finished = race.isCompleted( selectedRow );
                    case 1:
                    {
                        Image img = BaseScreen.resources.getImage( imageKeys[ getRowField( 2 )] );
                        g.drawImage( img, screenWidth - img.getWidth() >> 1, ( screenHeight - img.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 2:
                    {
                        fonts[0].drawLine( g, palette[4], 22, texts[ 0x111 ].data );
                        drawMessage( g, texts[ 269 ].data, TextLayout.clipTop + scrollOffset, 0 );
                        if( BaseScreen.inputKey != 0 )
                        {
                            // User hit some key, advance if correct.
                            cheatProgress = BaseScreen.inputKey == cheatKeys[cheatProgress] ? cheatProgress + 1 : 0;
                            BaseScreen.inputKey = 0;
                        }
                        if( cheatProgress == cheatKeys.length )
                        {
                            BaseScreen.startFadeIn( 8, 0xff0000 );
                            race.unlockAllTracks();
                            cheatProgress = 0;
                        }
                        break;
                    }

                    case 3:
                        drawMessage( g, texts[ 337 + helpTopic ].data, TextLayout.clipTop + scrollOffset, 0 );
                        break;
                    case 5:
                        fonts[1].drawLine( g, palette[4], palette[5], texts[ titleId ].data );
                        fonts[0].drawLine( g, palette[4], 22, texts[ 115 ].data );
                        drawCarPreview( g, getRowField( 2 ) );
                        break;
                    case 6:
                    {
                        drawTrackOutline( g, getRowField( 0 ) );
                        locked = race.isTrackLocked( getRowField( 0 ) );
                        break;
                    }
                    case 7:
                    {
                        drawSubtitle( g, 113 );
                        Image img2 = BaseScreen.resources.getImage( imageKeys[section[13 + 3 * selectedRow]] );
                        g.drawImage( img2, screenWidth - img2.getWidth() >> 1, ( screenHeight - img2.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        locked = race.isLocked( selectedRow );
                        finished = race.isCompleted( selectedRow );
                        break;
                    }

                    case 8:
                        drawSubtitle( g, 239 );
                        drawResults( g );
                        break;
                    case 10:
                    {
                        int x = palette[4];
                        drawSubtitle( g, 231 + race.levelIndex );
                        fonts[0].drawChar( g, x, 44, ( byte ) 36 );
                        x += 6;
                        int unitX = x + drawNumber( g, RaceScene.levelRequirements[race.levelIndex][0] / 1000, x, 44 );
                        fonts[0].drawLine( g, unitX, 44, texts[ 256 ].data );
                        int prize = race.bestPrizes[race.levelIndex][selectedRow];
                        if( prize != -1 )
                        {
                            fonts[0].drawLine( g, x, 56, texts[ 230 ].data );
                            int prizeX = x + ( fonts[0].lastWidth + 6 );
                            fonts[0].drawChar( g, prizeX, 56, ( byte ) 36 );
                            prizeX += 6;
                            drawNumber( g, prize / 1000, prizeX, 56 );
                            int prizeUnitX = prizeX + fonts[0].lastWidth;
                            fonts[0].drawLine( g, prizeUnitX, 56, texts[ 255 ].data );
                        }
                        drawCarPreview( g, getRowField( 2 ) );
                        break;
                    }
                    case 12:
                    {
                        drawSubtitle( g, 253 );
                        Image cupImage = BaseScreen.resources.getImage( imageKeys[raceScene.cupIndex + 7] );
                        g.drawImage( cupImage, screenWidth - cupImage.getWidth() >> 1, ( screenHeight - cupImage.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 13:
                    {
                        drawSubtitle( g, 252 );
                        Image seriesImage = BaseScreen.resources.getImage( imageKeys[raceScene.carClass] );
                        g.drawImage( seriesImage, screenWidth - seriesImage.getWidth() >> 1, ( screenHeight - seriesImage.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case  15:
                        drawSubtitle( g, 267 );
                        break;
                    case 16:
                    {
                        drawSubtitle( g, 266 );
                        Image img = BaseScreen.resources.getImage( 1236205065220427L );
                        g.drawImage( img, screenWidth - img.getWidth() >> 1, ( screenHeight - img.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 17:
                    {
                        drawSubtitle( g, 253 );
                        fonts[0].drawLine( g, palette[4], 22, texts[ 253 ].data );
                        Image img = BaseScreen.resources.getImage( 1236205065220427L );
                        g.drawImage( img, screenWidth - img.getWidth() >> 1, ( screenHeight - img.getHeight() ) >> 1, Graphics.TOP | Graphics.LEFT );
                        break;
                    }
                    case 18:
                        drawSubtitle( g, 252 );
                        break;
                    case 11:
                    {
                        drawResults( g );
                        break;
                    }
                    case  19:
                        drawSubtitle( g, 17 );
                        break;

                    case 14:
                    {
                        drawSubtitle( g, 231 + race.levelIndex );
                        for( int y = TextLayout.clipTop, line = 0; line < 6; y += fonts[0].lineHeight, line++ )
                        {
                            fonts[0].drawLine( g, palette[4], y, texts[ 257 + line ].data );
                        }
                        g.translate( 20, 0 );
                        drawTrackOutline( g, race.currentTrack );
                        g.translate( -20, 0 );

                        break;
                    }

                    case 9:
                    {
                        int trackId = race.currentTrackId();
                        int x = palette[4];
                        fonts[0].drawLine( g, x, 22, texts[ 244 ].data );
                        x += fonts[0].lastWidth;
                        drawNumber( g, race.cupRace + 1, x, 22 );
                        x += fonts[0].lastWidth;
                        fonts[0].drawLine( g, x, 22, texts[ 245 ].data );
                        x += fonts[0].lastWidth;
                        drawNumber( g, RaceScene.cupTracks[race.cupIndex].length, x, 22 );
                        drawTrackOutline( g, trackId );
                        int textY = screenHeight - ( imageHeights[2] + palette[5] + ( fonts[0].lineHeight * 3 ) );
                        fonts[0].drawWrapped( g, screenWidth, textY, texts[ 132 + trackId ].data, lineBuffer, 200, false );
                        break;
                    }
                    case 20:
                        fonts[0].drawWrapped( g, screenWidth, centerY, texts[ 333 ].data, lineBuffer, 200, false );
                        break;
                    default:
                        break;
                }

                if( locked || finished )
                {
                    activeFont = 1;
                    g.setColor( 0x630810 );
                    int bannerY = centerY + 24;
                    g.fillRect( centerX - 80, bannerY - 2, 160, 18 );

                    fonts[activeFont].drawCentered( g, screenWidth, bannerY, ( locked ? texts[ 227 ] : texts[ 230 ] ).data );
                }
                restoreActive();
            }

            BaseScreen.dirty = false;
        }
    }


    // Draws one of 32 outline shapes, morphing from the one drawn before. The shapes are
    // loaded, centred on the screen and scaled to 80 pixels on first use.
    private final void drawTrackOutline( Graphics g, int target )
    {
        if( currX == null )
        {
            morphStep = 0;
            shownOutline = 0;
            shapeX = new int[32][];
            int maxLen = 0;
            shapeY = new int[32][];
            for( int k = 0; k < 32; k++ )
            {
                ObjectList model = BaseScreen.resources.getData( outlineKeys[k] );
                int len = model.growth;
                DataInputStream inputstream = new DataInputStream( new ByteArrayInputStream( model.data, model.size, model.growth ) );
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

                    int extent = maxY - minY > maxX - minX ? maxY - minY : maxX - minX;
                    float scale = ( float ) ( 80 ) / extent;
                    for( int point = 0; point < shapeX[k].length; ++point )
                    {
                        shapeX[k][point] -= ( minX + maxX ) / 2;
                        shapeY[k][point] -= ( minY + maxY ) / 2;
                        shapeX[k][point] = ( int ) ( shapeX[k][point] * scale );
                        shapeY[k][point] = ( int ) ( shapeY[k][point] * scale );
                        shapeX[k][point] += screenWidth / 2;
                        shapeY[k][point] += screenHeight / 2;
                    }
                    inputstream.close();
                }
                catch( Exception e )
                {
                }
            }

            currX = new int[maxLen];
            currY = new int[maxLen];
            for( int point = 0; point < maxLen; ++point )
            {
                currX[point] = screenWidth / 2;
                currY[point] = screenHeight / 2;
            }

            // resample every shape to the same number of points
            for( int shape = 0; shape < 32; ++shape )
            {
                if( shapeX[shape].length != maxLen )
                {
                    int[] resampledX = new int[maxLen];
                    int[] resampledY = new int[maxLen];
                    float step = ( float ) shapeX[shape].length / ( float ) maxLen;
                    for( int point = 0; point < maxLen; ++point )
                    {
                        resampledX[point] = shapeX[shape][ ( int ) ( point * step )];
                        resampledY[point] = shapeY[shape][ ( int ) ( point * step )];
                    }
                    shapeX[shape] = resampledX;
                    shapeY[shape] = resampledY;
                }
            }
        }
        // PRECALC PART ENDS
        if( morphStep == 10 )
        {
            System.arraycopy( shapeX[target], 0, currX, 0, shapeX[target].length );
            System.arraycopy( shapeY[target], 0, currY, 0, shapeY[target].length );
            morphStep = 100;
        }
        else if( morphStep < 10 )
        {
            // move each point half way towards the target shape
            for( int point = 0; point < currX.length; ++point )
            {
                float dx = ( shapeX[target][point] - currX[point] ) * -0.5F;
                currX[point] = ( int ) ( dx + shapeX[target][point] );
                float dy = ( shapeY[target][point] - currY[point] ) * -0.5F;
                currY[point] = ( int ) ( dy + shapeY[target][point] );
            }
            ++morphStep;
        }
        if( target != shownOutline )
        {
            shownOutline = target;
            morphStep = 0;
        }

        float brightness = morphStep >= 5 ? morphStep <= 10 ? 255F * ( ( float ) morphStep / 10F ) : 255F : 255F * ( 1.0F - ( ( float ) morphStep / 10F ) );// brightness
        int j = 0;
        g.setColor((int)brightness, (int)brightness, (int)brightness);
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
        g.setColor((int)brightness, 0, 0);
        g.fillArc(currX[0] - 3, currY[0] - 3, 6, 6, 0, 360);
    }

    // Draws the '|'-separated segments of the text and the scroll arrows.
    public void drawMessage(Graphics g, byte[] text, int y, int x) {
        int count = 0;
        int widest = 0;
        int start = 0;
        for (int i = 0; i == 0 || text[i - 1] != 0; i++) {
            if (text[i] == '|' || text[i] == 0) {
                System.arraycopy(text, start, segmentBuffer, 0, i - start);
                segmentBuffer[i - start] = 0;
                y = fonts[activeFont].drawWrapped(g, screenWidth, y, segmentBuffer, lineBuffer, 260, false);
                if (fonts[activeFont].maxWidth > widest) {
                    widest = fonts[activeFont].maxWidth;
                }
                start = i + 1;
                count++;
            }
        }

        fonts[activeFont].maxWidth = widest;
        fonts[activeFont].lineCount = count;
        g.setColor(0xfffff0);
        int arrowX = (screenWidth >> 1) + 5 + x;
        int arrowY = screenHeight - 10;
        if (y > TextLayout.clipBottom) {
            for (int k = 0; k < 4; k++) {
                g.drawLine(arrowX - 10 + k, arrowY + 4 - k, arrowX - 10 - k, arrowY + 4 - k);
            }

            canScrollDown = true;
        } else {
            canScrollDown = false;
        }
        if (scrollOffset < 0) {
            for (int k = 0; k < 4; k++) {
                g.drawLine(arrowX + k, arrowY + k, arrowX - k, arrowY + k);
            }

            canScrollUp = true;
        } else {
            canScrollUp = false;
        }
    }

    public int drawSoundPrompt(Graphics g, int keys) {
        if (BaseScreen.dirty) {
            BaseScreen.dirty = false;
            Font font = Font.getFont(64, 0, 8);
            int lineHeight = font.getHeight();
            g.setColor(palette[0]);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int y;
            int iconX = centerX - 32;
            y = centerY - 48;

            g.setColor(palette[10]);
            g.fillRoundRect(iconX + 2, y + 2, 64, 64, 16, 16);
            g.setColor(palette[8]);
            g.fillRoundRect(iconX, y, 64, 64, 16, 16);
            g.setColor(palette[9]);
            g.fillRoundRect(iconX + 2, y + 2, 60, 60, 16, 16);
            g.setColor(palette[10]);
            g.fillArc(iconX + 12, (y += 2) + 36, 16, 16, 0, 360);
            g.fillArc(iconX + 36, y + 32, 16, 16, 0, 360);
            g.fillRect(iconX + 24, y + 12, 4, 34);
            g.fillRect(iconX + 24, y + 12, 24, 4);
            g.fillRect(iconX + 48, y + 12, 4, 26);
            g.setColor(palette[8]);
            y -= 2;
            iconX -= 2;
            g.fillArc(iconX + 12, y + 36, 16, 16, 0, 360);
            g.fillArc(iconX + 36, y + 32, 16, 16, 0, 360);
            g.fillRect(iconX + 24, y + 12, 4, 34);
            g.fillRect(iconX + 24, y + 12, 24, 4);
            g.fillRect(iconX + 48, y + 12, 4, 26);
            g.setFont(font);
            g.setColor(palette[1]);
            int width = g.getFont().stringWidth(soundPrompts[language]);

            g.drawString(soundPrompts[language], BaseScreen.screenWidth - width >> 1, y + 72, 0);

            int hintY = screenHeight - lineHeight - palette[5];
            g.setColor(palette[3]);

            g.drawString(yesTexts[language], getMargin(), hintY, 0);

            g.drawString(noTexts[language], getRightX(g, noTexts[language]), hintY, 0);
        }

        if ((keys & 0x10) == 16 || (keys & 0x100) == 256) {
            BaseScreen.keys = 0;
            BaseScreen.pendingAction = 0;
            return 1;
        }

        if ((keys & 0x200) == 512) {
            BaseScreen.keys = 0;
            BaseScreen.pendingAction = 0;
            return 0;
        }

        return -1;
    }

    public int drawLanguageMenu(Graphics g, int enabledItems, int keys) {
        int firstItem = SceneResourceLoader.lowestSetBit(enabledItems);
        int lastItem = SceneResourceLoader.highestSetBit(enabledItems);

        if (BaseScreen.dirty) {
            BaseScreen.dirty = false;
            Font font = Font.getFont(64, 0, 8);
            int lineHeight = font.getHeight();
            g.setColor(palette[0]);
            g.fillRect(0, 0, screenWidth, screenHeight);
            int pad = palette[4];
            int rowWidth = screenWidth - (pad + pad);
            int y = centerY - 48;
            g.setFont(font);
            for (int j = firstItem; j <= lastItem; j++) {
                if (!SceneResourceLoader.isBitSet(enabledItems, j)) {
                    continue;
                }

                int width = g.getFont().stringWidth(languageNames[j]);

                if (language == j) {
                    int y2 = y - 3;
                    g.setColor(palette[1]);
                    g.setColor(palette[10]);
                    g.fillRoundRect(pad + 2, y2 + 2, rowWidth, lineHeight + 4, 16, 16);
                    g.setColor(palette[8]);
                    g.fillRoundRect(pad, y2, rowWidth, lineHeight + 4, 16, 16);
                    g.setColor(palette[9]);

                    g.fillRoundRect(pad + 2, y2 + 2, rowWidth - 4, lineHeight, 16, 16);

                    g.setColor(palette[11]);
                } else {

                    g.setColor(palette[1]);
                }

                g.drawString(languageNames[j], BaseScreen.screenWidth - width >> 1, y, 0);
                y += lineHeight + 4;
            }

            int y2 = screenHeight - lineHeight - palette[5];
            g.setColor(palette[3]);

            g.drawString(selectTexts[language], getMargin(), y2, 0);

            g.drawString(exitTexts[language], getRightX(g, exitTexts[language]), y2, 0);
        }

        // Move the selection to the previous or next enabled item.
        if (BaseScreen.pendingAction == 1) {
            switch (keys) {
                case 1:
                    BaseScreen.pendingAction = 0;
                    if (language > firstItem) {
                        do {
                            language--;
                        } while (!SceneResourceLoader.isBitSet(enabledItems, language));
                    }

                    break;

                case 2:
                    BaseScreen.pendingAction = 0;
                    if (language < lastItem) {
                        do {
                            language++;
                        } while (!SceneResourceLoader.isBitSet(enabledItems, language));
                    }

                    break;
            }
        }

        if ((keys & 0x10) == 16 || (keys & 0x100) == 256) {
            BaseScreen.keys = 0;
            BaseScreen.pendingAction = 0;
            return 1;
        } else if ((keys & 0x200) == 512) {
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
        int barY = screenHeight / 2;
        int barWidth = screenWidth - pad - pad;

        g.setColor(palette[0]);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (background != null) {
            g.drawImage(background, screenWidth - background.getWidth() >> 1, background.getHeight() >> 1, 0);
        }

        g.setColor(palette[8]);
        g.drawRect(pad - 1, barY - 1, barWidth + 1, 19);
        g.setColor(palette[9]);
        g.fillRect(pad, barY, barWidth * percent / 100, 18);

        return false;
    }

    public void pushState(int sectionId) {
        savedSection = currentSection;
        savedRow = selectedRow;
        enterSection(sectionId);
    }

    // Draws the time as mm:ss.hh.
    private static void drawTime(Graphics g, long timeMS, int x, int y, int fontIndex) {
        TextLayout layout = fonts[fontIndex];
        long centis = timeMS / 10;
        long minutes = centis / 6000;
        long seconds = centis / 100 - minutes * 60;
        long minuteDigits = minutes % 100;
        int charX = x + layout.drawChar(g, x, y, (byte) (minuteDigits / 10 + 48));
        charX += layout.drawChar(g, charX, y, (byte) (minuteDigits % 10 + 48));
        charX += layout.drawChar(g, charX, y, (byte) 58);
        charX += layout.drawChar(g, charX, y, (byte) (seconds / 10 + 48));
        charX += layout.drawChar(g, charX, y, (byte) (seconds % 10 + 48));
        long hundredths = centis - seconds * 100 - minutes * 6000;
        charX += layout.drawChar(g, charX, y, (byte) 46);
        charX += layout.drawChar(g, charX, y, (byte) (hundredths / 10 + 48));
        layout.drawChar(g, charX, y, (byte) (hundredths % 10 + 48));
    }

    public void drawScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        activeFont = 0;
        drawMessage(g, texts[14].data, TextLayout.clipTop + scrollOffset, 0);
        fonts[0].drawLine(g, getMargin(), getBottomY(), texts[6].data);
    }

    private void drawSubtitle(Graphics g, int textId) {
        fonts[0].drawLine(g, palette[4], 22, texts[textId].data);
    }

    public int getRightX(Graphics g, String text) {
        return screenWidth - g.getFont().stringWidth(text) - palette[4];
    }

    public static int getRowField(int field) {
        return sectionTable[currentSection][11 + field + selectedRow * 3];
    }

    public static int getLineHeight(int fontIndex) {
        return fonts[fontIndex].lineHeight;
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
        cheatKeys = parseIntArray(0,
                "\u0004\u0006\u0031\u0033\u0037\u0039");
        digitBuffer = new byte[16];
    }

    private static void popState() {
        currentSection = savedSection;
        selectedRow = savedRow;
    }

    public static void saveActive() {
        savedFont = activeFont;
    }

    public static void restoreActive() {
        activeFont = savedFont;
    }

    private void drawResults(Graphics g) {
        int lineH = getLineHeight(0);
        int x = palette[4];
        activeFont = 0;
        int y = 65;

        for (int i = 0; i < 8; i++) {
            int bgColor;

            if (raceScene.standings[i][0] == 21) {
                bgColor = 0x404040;
                g.setColor(0x808080);
                g.fillRect(x, y, 15, lineH + 2);
            } else {

                g.setColor(0x404040);
                g.fillRect(x, y, 15, lineH + 2);
                bgColor = 0x202020;
            }

            g.setColor(bgColor);
            g.fillRect(x + 15, y, 205, lineH + 2);

            fonts[0].drawChar(g, x + 4, y + 1, (byte) (i + 49));
            fonts[0].drawLine(g, 15 + x + 2, y + 1, texts[(int) raceScene.standings[i][0]].data);

            if (raceScene.isGameMode(1)) {
                drawNumber(g, (int) raceScene.standings[i][1], 127, y + 1);
            } else {
                drawTime(g, raceScene.standings[i][1], 127, y + 1, 0);
            }

            y += lineH + 3;
        }
    }

    public final void drawHud(Graphics g) {
        if (raceState != 2) {
            TextLayout smallFont = fonts[0];
            TextLayout largeFont = fonts[1];
            RaceScene rs = raceScene;
            Car playerCar = board.get(7);
            if (playerCar.offTrackSince != 0 && raceTime - playerCar.offTrackSince > 500) {
                g.setColor(0xff0000);
                g.fillArc(centerX - 16, screenHeight / 3 - 16, 32, 32, 0, 360);
                g.setColor(0xffffff);
                g.fillRect(centerX - 13, screenHeight / 3 - 3, 26, 6);
            }

            activeFont = 0;
            if (raceState != 0) {
                if (countdownLeft > 0) {
                    largeFont.drawCentered(g, screenWidth, (screenHeight - largeFont.lineHeight) / 2, texts[1].data);
                }
            } else {
                long secs = countdownLeft / 1000;
                if (secs < 3) {
                    byte digit = (byte) (int) (secs + 49);
                    int w = largeFont.charWidth(digit);
                    largeFont.drawChar(g, (screenWidth - w) / 2, (screenHeight - largeFont.lineHeight) / 2, digit);
                }
            }

            if (raceState == 1) {
                int rankX = ((Canvas) gameScreen).getWidth() - 25;
                largeFont.drawChar(g, rankX, 2, (byte) (49 + rs.playerRank));
                largeFont.drawChar(g, rankX + 4, 2, (byte) 47);
                largeFont.drawChar(g, rankX + 15, 2, (byte) 56);
            }

            byte curLap = (byte) (rs.lapCounts[7]);
            int totalLaps = options[5];
            if (curLap > totalLaps) curLap -= 1;

            smallFont.drawLine(g, 2, 2, texts[18].data);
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
            smallFont.drawLine(g, 2, rowY, texts[242].data);
            int timeX = 2 + (smallFont.lastWidth + 6);
            drawTime(g, raceTime, timeX, rowY, 0);
            rowY += smallFont.lineHeight;
            smallFont.drawLine(g, 2, rowY, texts[18].data);
            timeX = 2 + (smallFont.lastWidth + 6);
            drawTime(g, raceTime - raceScene.lapStartTimes[7], timeX, rowY, 0);

            Image dial = BaseScreen.resources.getImage(318953993838162L);
            int dialX = screenWidth - dial.getWidth();
            int dialY = screenHeight - dial.getHeight();
            g.drawImage(dial, dialX, dialY, 0);

            int dialIndex = rs.carSlots[gameScreen.playerSlot].slotIndex;
            Car dialCar = board.get(dialIndex);

            int gear = dialCar.gearIndex;
            // a negative gear is drawn as 'R'
            if (gear < 0) gear = 34;
            largeFont.drawChar(g, dialX + 28, dialY + 14, (byte) (gear + 48));

            int speed = (int) (dialCar.speed() * 2.24F) % 1000;
            int hundredsWidth = smallFont.drawChar(g, dialX + 19, dialY + 30, (byte) (speed / 100 + 48));
            int rest = speed % 100;
            int tensWidth = smallFont.drawChar(g, dialX + 19 + hundredsWidth, dialY + 30, (byte) (rest / 10 + 48));
            smallFont.drawChar(g, dialX + 19 + (hundredsWidth + tensWidth), dialY + 30, (byte) (rest % 10 + 48));

            int needleAngle = (int) (dialCar.engineRpm / 8000.0F * 270.0F) + 90;
            if (needleAngle < 90) needleAngle = 90;
            if (needleAngle >= 360) {
                needleAngle -= 360;
                if (needleAngle > 30) {
                    needleAngle = 30;
                }
            }

            int needleY = dialY + 20;
            g.setColor(0xff4040);
            g.fillRect(dialX + 18, dialY + 43, raceScene.damage >> 6, 2);
            dialX += 20;
            int needleEndX = dialX + (sineTable[needleAngle + 90] >> 4);
            int needleEndY = needleY + (sineTable[needleAngle] >> 4);
            g.drawLine(dialX, needleY, needleEndX, needleEndY);
            g.drawLine(dialX + 1, needleY + 1, needleEndX, needleEndY);

            // minimap: 1 draws straight to the screen, 2 renders into a texture first
            int mapMode = options[2];
            if (mapMode > 0) {
                g3d.setCamera(mapCamera, null);

                if (mapMode != 2) {
                    g3d.bindTarget(g);
                    g3d.setViewport(mapX, mapY, mapWidth, mapHeight);
                    g3d.clear(background);
                } else {
                    g3d.bindTarget(mapImage);
                    g3d.setViewport(0, 0, 64, 64);
                    g3d.clear(null);
                }

                mapTransform.setIdentity();
                Car centerCar = board.get(rs.carSlots[7].slotIndex);
                centerCar.readTransform(matrix);
                headingDeg = (float) Math.toDegrees(Car.atan2f(matrix[10], matrix[2])) + 90.0F;
                mapTransform.postRotate(headingDeg, 0.0F, 0.0F, 1.0F);
                mapTransform.postTranslate(-matrix[3] / 66.0F, matrix[11] / 66.0F, 0.0F);
                mapTransform.postScale(15.0F, 15.0F, 15.0F);

                for (int si = 0; si < 7; si++) {
                    Car car = board.get(rs.carSlots[si].slotIndex);
                    car.readTransform(matrix);
                    ((Transformable) (mapSprites[si])).setTranslation(matrix[3] / 1000.0F, -matrix[11] / 1000.0F, -1.0F);
                }
                g3d.render(mapGroup, mapTransform);
                g3d.releaseTarget();

                if (mapMode == 2) {
                    g3d.bindTarget(g);
                    g3d.setViewport(mapX, mapY, mapWidth, mapHeight);
                    g3d.clear(background);
                    g3d.render(mapMesh, null);
                    g3d.releaseTarget();
                }

                g.drawImage(mapOverlay, mapCenterX, mapCenterY, 3);
            }
        }
    }

    public SceneRenderer(boolean musicEnabled) {}

    public final void returnToMenus() {
        raceScene.endRace();
        BaseScreen.resources.load(GameScreen.menuIds);
        BaseScreen.screenState = 14;
        menusLoaded = true;
    }

    public final void release() {
        lineBuffer = null;
        segmentBuffer = null;
        sectionRows = null;
        palette = null;
        rowColors = null;
        rowAngles = null;
        rowStates = null;
        rowDelays = null;
        for (int i = 0; i < numImages; i++) {
            images[i] = null;
        }

        imageHeights = null;
    }

    public final void loadResources() {
        fonts = new TextLayout[2];
        fonts[0] = new TextLayout();
        fonts[0].configure(BaseScreen.resources.getTileSet(26319119742619L), 10, 10, 0);
        fonts[1] = new TextLayout();
        fonts[1].configure(BaseScreen.resources.getTileSet(39736601269407L), 14, 14, 0);

        images[0] = BaseScreen.resources.getImage(1202419113591186L);
        images[1] = BaseScreen.resources.getImage(1168342847682327L);
        images[2] = BaseScreen.resources.getImage(1167492437693072L);

        for (int i = 0; i < numImages; i++) {
            Image img = images[i];
            if (img != null) {
                imageHeights[i] = img.getHeight();
            }
        }
    }

    private void applyOptions() {
        int mode = options[2];
        gameScreen.cameraRig.setFarPlane(farPlanes[mode]);

        if (mode > 0) {
            matrix = new float[16];
            mapX = 4;
            mapBottom = screenHeight - 4;
            mapHeight = 50;
            mapWidth = 50;
            mapY = mapBottom - mapHeight;
            mapCenterX = mapX + mapWidth / 2;
            mapCenterY = mapY + mapHeight / 2;

            if (mode >= 1) {
                g3d = screenRenderer.m_graphics;
                background = new Background();
                background.setColorClearEnable(false);
                mapCamera = new Camera();
                mapCamera.setParallel(70.0F, 1.0F, 0.0F, 1000.0F);
                mapTransform = new Transform();
            }
        }
    }

    public final void buildMinimap() {
        int mode = options[2];
        if (mode == 0) return;

        mapOverlay = BaseScreen.resources.getImage(331901431015911L);

        ((Transformable) (trackBuilder.mapMesh)).setTranslation(0.0F, 0.0F, -5.0F);
        mapGroup = new Group();
        mapGroup.addChild(trackBuilder.mapMesh);

        mapSprites = new Sprite3D[7];

        Image2D spriteImage = SceneResourceLoader.createImage2D(332527770496638L, 100);

        Appearance app = new Appearance();
        CompositingMode compMode = new CompositingMode();
        compMode.setBlending(CompositingMode.ALPHA);
        app.setCompositingMode(compMode);

        for (int si = 0; si < 7; si++) {
            mapSprites[si] = new Sprite3D(true, spriteImage, app);
            mapGroup.addChild(mapSprites[si]);
        }

        if (mode != 2) return;

        mapImage = new Image2D(100, 64, 64);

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

        Texture2D tex0 = new Texture2D(mapImage);
        Appearance meshApp = new Appearance();
        CompositingMode cm2 = new CompositingMode();
        cm2.setBlending(CompositingMode.ALPHA);
        meshApp.setCompositingMode(cm2);
        meshApp.setTexture(0, tex0);
        meshApp.setTexture(1, BaseScreen.resources.getAppearance(320796721831606L).getTexture(0));
        mapMesh = new Mesh(vb, tsa, meshApp);
    }

    private final int drawNumber(Graphics gfx, int value, int startX, int drawY) {
        int len = 0;
        int totalWidth = 0;
        // digits are collected least significant first
        do {
            digitBuffer[len++] = (byte) (value % 10 + 48);
            value /= 10;
        } while (value != 0);
        do {
            len--;
            totalWidth += fonts[activeFont].drawChar(gfx, startX + totalWidth, drawY, digitBuffer[len]);
        } while (len > 0);

        fonts[activeFont].lastWidth = totalWidth;
        return totalWidth;
    }

    public final void openPauseSection(int sectionId) {
        switch (sectionTable[currentSection][0]) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                break;
            default:
                pushState(sectionId);
                pauseStart = System.currentTimeMillis();
                break;
        }
    }

    private static void resetRows() {
        int i = 0;
        int j = 2;
        while (i < maxRows) {
            rowColors[i] = rowColors[maxRows];
            rowStates[i] = 0;
            rowAngles[i] = 20;
            rowDelays[i] = (byte) j;
            i++;
            j += 4;
        }

        rowStates[selectedRow] = 1;
    }

    public static int[] parseIntArray(int offset, String str) {
        int size = str.charAt(offset);
        int mask = (1 << str.charAt(++offset)) - 1;
        offset++;
        int[] arr = new int[size];

        for (int arrIdx = 0; arrIdx < size; arrIdx++) {
            int value = str.charAt(offset++);
            // values above the mask encode negative numbers
            if (value > mask) {
                value = mask - value;
            }
            arr[arrIdx] = value;
        }
        return arr;
    }

    public final void loadTexts(int count) {
        texts = new Renderer[count];
        BaseScreen.resources.loadTexts(texts, language, count);
        byte[] sep = {35};
        Renderer aboutText = texts[269];
        byte[] sentence = BaseScreen.resourceNames.getBytes();
        aboutText.replaceBytes(sentence, sep);
        SceneResourceLoader.collectGarbage();
    }

    private final void drawCarPreview(Graphics graphics, int carId) {
        if (previewWorld == null) {
            previewCamera = new Camera();
            float aspect = (screenWidth - 2 * palette[4]) / (imageHeights[1] - 32.0F);
            previewCamera.setPerspective(50.0F, aspect, 1.0F, 1200.0F);

            previewWorld = new World();
            Background skyColor = new Background();
            skyColor.setColorClearEnable(false);
            previewWorld.setBackground(skyColor);

            ((Transformable) previewCamera).translate(0.0F, 35.0F, 60.0F);
            ((Transformable) previewCamera).postRotate(-30.0F, 1.0F, 0.0F, 0.0F);

            ((Group) previewWorld).addChild(previewCamera);
            previewWorld.setActiveCamera(previewCamera);
        }

        screenRenderer.m_graphics.bindTarget(graphics, true, 14);
        screenRenderer.m_graphics.setViewport(palette[4], imageHeights[0], screenWidth - 2 * palette[4], imageHeights[1] - 32);

        if (carId != previewCar) {
            previewCar = carId;

            if (previewGroup != null) {
                ((Group) previewWorld).removeChild(previewGroup);
            }

            previewGroup = RaceScene.buildCarGroup(previewCar, 2);
            ((Group) previewWorld).addChild(previewGroup);
            // a fresh model starts at the current spin angle
            ((Node) previewGroup.find(2)).postRotate(previewAngle - 5, 0.0F, 1.0F, 0.0F);
        }

        ((Node) previewGroup.find(2)).postRotate(5.0F, 0.0F, 1.0F, 0.0F);
        previewAngle += 5;
        if (previewAngle > 355) {
            previewAngle = 0;
        }

        screenRenderer.m_graphics.render(previewWorld);
        screenRenderer.m_graphics.releaseTarget();
    }

    public final void releaseMinimap() {
        mapOverlay = null;
        mapGroup = null;
        if (mapSprites != null) {
            for (int si = 0; si < 7; si++) {
                mapSprites[si] = null;
            }
            mapSprites = null;
        }

        mapImage = null;
        mapMesh = null;
    }

    private final void drawRowArrows(Graphics gfx, int left, int y, int textWidth) {
        if (selectedRow != 0) {
            Image leftArrow = BaseScreen.resources.getImage(1250138342498302L);
            gfx.drawImage(leftArrow,
                    left - leftArrow.getWidth() - 5,
                    y, 0);
        }
        int lastRow = sectionTable[currentSection][8] - 1;
        if (selectedRow < lastRow) {
            Image rightArrow = BaseScreen.resources.getImage(1251064641231033L);
            gfx.drawImage(rightArrow,
                    left + textWidth + 5,
                    y, 0);
        }
    }

    private final void executeOpcode(int opcode) {
        if (opcode < 0) {
            RaceScene race = raceScene;
            int row = selectedRow;
            boolean startRace = false;
            boolean loadSeries = false;
            switch (opcode) {
                case -39:
                    unloadRowCars(-1);
                    if (!this.menusLoaded) {
                        returnToMenus();
                    }
                    enterSection(41);
                    break;
                case -38:
                    unloadSeriesCars(-1);
                    enterSection(30);
                    break;
                case -37:
                    if (!this.menusLoaded) {
                        returnToMenus();
                    }
                    enterSection(30);
                    break;
                case -36:
                    if (!race.isGameMode(0)) {
                        if (!race.isGameMode(1)) {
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
                    loadRowCars();
                    break;
                case -34:
                    race.endRace();
                    if (race.recordResult(race.placeIndex)) {
                        if (race.isLevelComplete(race.levelIndex)) {
                            if (race.isLastChampionship()) {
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
                        loadRowCars();
                        break;
                    }
                case -33:
                    race.restoreSlotState();
                    enterSection(31 + race.cupIndex);
                    row = race.cupIndex;
                    loadSeries = true;
                    break;
                case -32:
                    if (!race.isCompleted(race.carClass)) {
                        race.nextCupRace();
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
                    BaseScreen.pauseState = 3;
                    enterSection(1);
                    returnToMenus();
                    break;
                case -29:
                    startRace = true;
                    break;
                case -28:
                    if (!race.isGameMode(1)) {
                        enterSection(31 + race.carClass);
                        break;
                    } else {
                        enterSection(1);
                        break;
                    }
                case -27:
                    race.selectChampionshipRace();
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
                    } else if (race.nextCup()) {
                        enterSection(73);
                        returnToMenus();
                        break;
                    } else {
                        enterSection(80);
                        break;
                    }
                case -23:
                    helpTopic = row;
                    enterSection(5);
                    break;
                case -22:
                    options[3] = options[3] != 0 ? 0 : 1;
                    break;
                case -21:
                    options[2] = (options[2] + 1) % 3;
                    applyOptions();
                    break;
                case -20:
                    options[1] = options[1] != 0 ? 0 : 1;
                    if (options[1] != 1) {
                        soundPlayer.stopAt(0);
                    } else {
                        soundPlayer.playAt(0, 50, 9999);
                    }
                    SceneResourceLoader.collectGarbage();
                    break;
                case -19:
                    options[0] = options[0] != 0 ? 0 : 1;
                    break;
                case -18:
                    race.gameMode = 1;
                    if (race.hasSave(1)) {
                        enterSection(77);
                        break;
                    } else {
                        race.resetProgress();
                        enterSection(75);
                        break;
                    }
                case -17:
                    race.currentTrack = getRowField(0);
                    race.stepIndex = row;
                    race.playerCarId = getRowField(2);
                    enterSection(42);
                    break;
                case -16:
                    if (!race.isLocked(row) && !race.isCompleted(row)) {
                        race.levelIndex = row;
                        enterSection(47 + race.levelIndex);
                        loadRowCars();
                    }
                    break;
                case -15:
                    race.gameMode = 0;
                    if (!race.hasSave(0)) {
                        race.resetAllResults();
                        enterSection(40);
                        break;
                    } else {
                        enterSection(45);
                        break;
                    }
                case -14:
                    race.gameMode = 2;
                    enterSection(30);
                    break;
                case -13:
                    {
                        boolean chosen = false;
                        if (race.isGameMode(1)) {
                            if (!race.isLocked(row) && !race.isCompleted(row)) {
                                race.selectCup(row);
                                chosen = true;
                            }
                        } else {
                            race.carClass = row;
                            chosen = true;
                        }
                        if (chosen) {
                            enterSection(31 + row);
                            loadSeries = true;
                        }
                        break;
                    }
                case -11:
                    raceScene.setupRace();
                    BaseScreen.screenState = 9;
                    BaseScreen.pauseState = 3;
                    enterSection(1);
                    break;
                case -9:
                    gameScreen.pauseGame();
                    pushState(7);
                    break;
                case -8:
                    BaseScreen.screenState = 1;
                    break;
                case -7:
                    BaseScreen.screenState = 8;
                    BaseScreen.pauseState = 3;
                    popState();
                    enterSection(sectionTable[currentSection][0]);
                    break;
                case -6:
                    {
                        BaseScreen.screenState = 9;
                        BaseScreen.pauseState = 3;
                        long elapsed = System.currentTimeMillis() - (raceStartTime + raceTime);
                        raceStartTime += elapsed;
                        raceTime += elapsed;
                        pauseTime += System.currentTimeMillis() - pauseStart;
                        enterSection(1);
                        break;
                    }
                case -4:
                    race.playerCarId = getRowField(2);
                    if (!race.isGameMode(1)) {
                        enterSection(20 + race.carClass);
                        break;
                    } else {
                        enterSection(71);
                        break;
                    }
                case -2:
                    {
                        int trackId = getRowField(0);
                        if (!race.isTrackLocked(trackId)) {
                            race.currentTrack = trackId;
                            startRace = true;
                        }
                        break;
                    }
                default:
                    break;
            }
            if (startRace) {
                if (soundPlayer.isPlaying(0)) {
                    soundPlayer.stopAt(0);
                    SceneResourceLoader.collectGarbage();
                }
                race.prepareRace();
                this.previewCar = -1;
                this.previewCamera = null;
                this.previewWorld = null;
                screenRenderer.m_graphics.setCamera(null, null);
                screenRenderer.m_graphics.resetLights();
                this.currX = null;
                this.currY = null;
                this.shapeX = null;
                this.shapeY = null;
                if (this.loadedSeries >= 0) {
                    unloadSeriesCars(raceScene.playerCarId);
                } else {
                    unloadRowCars(raceScene.playerCarId);
                }
                BaseScreen.resources.unloadEntries(GameScreen.menuIds);
                SceneResourceLoader.collectGarbage();
                this.menusLoaded = false;
                BaseScreen.screenState = 13;
            } else if (loadSeries) {
                this.loadedSeries = row;
                BaseScreen.resources.load(GameScreen.seriesCarKeys[row]);
                BaseScreen.screenState = 14;
            }
        } else {
            pushState(opcode);
        }
        resetRows();
    }

    public final void handleMenuKeys(int keys) {
        int[] section = sectionTable[currentSection];
        if ((keys & 2) == 2 && canScrollDown) {
            scrollOffset -= 4;
        }
        if ((keys & 1) == 1 && canScrollUp) {
            scrollOffset += 4;
        }
        if (BaseScreen.pendingAction == 1) {
            int nextKey = 2;
            int prevKey = 1;
            boolean navigable = sectionTable[currentSection][10] != 4;
            if (sectionTable[currentSection][10] == 2) {
                prevKey = 4;
                nextKey = 8;
            }
            if (keys == prevKey && navigable) {
                if (selectedRow != 0) {
                    rowStates[selectedRow--] = 2;
                    rowStates[selectedRow] = 1;
                }
            } else if (keys == nextKey && navigable) {
                if (selectedRow < sectionTable[currentSection][8] - 1) {
                    rowStates[selectedRow++] = 2;
                    rowStates[selectedRow] = 1;
                }
            } else if ((keys & 0x10) == 16 && navigable) {
                if (section[8] == 0) {
                    if (section[4] != 0) {
                        executeOpcode(section[4]);
                    }
                } else {
                    executeOpcode(section[12 + selectedRow * 3]);
                }
            } else if ((keys & 0x100) == 256) {
                if (section[3] != 0) {
                    if (section[4] != 0) {
                        executeOpcode(section[4]);
                    } else {
                        executeOpcode(section[12 + selectedRow * 3]);
                    }
                }
            } else if ((keys & 0x200) == 512 && section[5] != 0) {
                if (section[6] != 0) {
                    executeOpcode(section[6]);
                } else {
                    popState();
                    resetRows();
                }
            }
            BaseScreen.pendingAction = 0;
        }
        for (int i = 0; i < maxRows; i++) {
            int color;
            if (rowStates[i] == 1) {
                // selected entry pulses along the sine table
                short level = sineTable[pulsePhase];
                pulsePhase += 8;
                if (pulsePhase > 180) {
                    pulsePhase = 0;
                }
                color = (level << 16) + (level << 8) & 0xffff00;
            } else if (rowStates[i] == 2) {
                if (rowStates[i] != rowColors[maxRows]) {
                    // step each colour channel by 16 towards the base colour
                    int red = rowColors[i] >> 16 & 0xff;
                    int green = rowColors[i] >> 8 & 0xff;
                    int blue = rowColors[i] & 0xff;
                    int baseRed = rowColors[maxRows] >> 16 & 0xff;
                    int baseGreen = rowColors[maxRows] >> 8 & 0xff;
                    int baseBlue = rowColors[maxRows] & 0xff;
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
                    rowStates[i] = 0;
                    color = rowColors[maxRows];
                }
            } else {
                continue;
            }
            rowColors[i] = color;
        }
        for (int i = 0; i < maxRows; i++) {
            if (rowDelays[i] == 0) {
                if (rowAngles[i] < 90) {
                    rowAngles[i] += 5;
                }
            } else {
                rowDelays[i]--;
            }
        }
        if ((sectionTable[currentSection][1] & 1) == 1) {
            BaseScreen.dirty = true;
        }
    }

    public final void enterSection(int sectionId) {
        int length = sectionTable.length;
        sectionRows[currentSection] = selectedRow;
        for (int i = 0; i < length; i++) {
            if (sectionTable[i][0] == sectionId) {
                currentSection = i;
                break;
            }
        }
        selectedRow = (sectionTable[currentSection][1] & 4) == 0 ? sectionRows[currentSection] : 0;
        scrollOffset = 0;
        canScrollUp = false;
        canScrollDown = false;
        scrollOffset = 0;
        creditsY = screenHeight - imageHeights[2] - 32;
        BaseScreen.dirty = true;
    }

    public final void setup(BaseScreen applet, int imageCount, int[][] definitions) {
        screenWidth = BaseScreen.screenWidth;
        screenHeight = BaseScreen.screenHeight;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        numImages = imageCount;
        images = new Image[numImages];
        imageHeights = new int[numImages];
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
        activeFont = 0;
        maxRows = palette[6];
        // build the full sine table from the first quarter
        for (int i = 0; i < 90; i++) {
            sineTable[i] = quarterSine[i];
            sineTable[i + 90] = quarterSine[90 - i];
            sineTable[i + 180] = (short) (-quarterSine[i]);
            sineTable[i + 270] = (short) (-quarterSine[90 - i]);
            sineTable[i + 360] = quarterSine[i];
        }
        rowColors = new int[(maxRows + 1)];
        rowAngles = new int[(maxRows + 1)];
        rowStates = new byte[(maxRows + 1)];
        rowDelays = new byte[(maxRows + 1)];
        sectionRows = new int[definitions.length];
        rowColors[palette[6]] = palette[1];
        resetRows();
        selectedRow = 0;
        rowStates[0] = 1;
        currentSection = 0;
        this.lineBuffer = new byte[512];
        this.segmentBuffer = new byte[512];
        this.loadedSeries = -1;
        this.menusLoaded = true;
        this.carKeys = new long[18];
        palette[8] = 16777215;
        TextLayout.clipTop = 53;
        TextLayout.clipBottom = BaseScreen.screenHeight - 16;
        applyOptions();
    }

    private final void loadRowCars() {
        int length = sectionTable[currentSection][8];
        for (int i = 0; i < length; i++) {
            int carId = sectionTable[currentSection][13 + (i * 3)];
            this.carKeys[i * 2] = previewModelKeys[carId & 255];
            this.carKeys[(i * 2) + 1] = carSkinKeys[carId >> 16];
        }
        for (int i2 = length * 2; i2 < 18; i2++) {
            this.carKeys[i2] = 0;
        }
        BaseScreen.resources.load(this.carKeys);
        BaseScreen.screenState = 14;
    }

    private final void unloadRowCars(int carId) {
        if (carId != -1) {
            for (int i = 0; i < 8; i++) {
                if (this.carKeys[i] == carSkinKeys[carId >> 16]) {
                    this.carKeys[i] = 0;
                }
            }
        }
        BaseScreen.resources.unloadEntries(this.carKeys);
        for (int i2 = 0; i2 < 8; i2++) {
            this.carKeys[i2] = 0;
        }
    }

    private final void unloadSeriesCars(int carId) {
        if (carId != -1) {
            int i = 0;
            while (i < GameScreen.seriesCarKeys[this.loadedSeries].length) {
                long value = GameScreen.seriesCarKeys[this.loadedSeries][i];
                if (value == carSkinKeys[carId >> 16]) {
                    value = 0;
                }
                this.carKeys[i] = value;
                i++;
            }
            while (i < 18) {
                this.carKeys[i] = 0;
                i++;
            }
            BaseScreen.resources.unloadEntries(this.carKeys);
        } else {
            BaseScreen.resources.unloadEntries(GameScreen.seriesCarKeys[this.loadedSeries]);
        }
        this.loadedSeries = -1;
    }

    static {
        // language menu and sound prompt texts by language: en, fr, it, de, es
        soundPrompts = new String[] {"Enable sound?", "Activer le son ?", "Attivare l'audio?", "Ton aktivieren?", "\u00bfActivar el sonido?"};
        yesTexts = new String[] {"Yes", "Oui", "S\u00ec", "Ja", "S\u00ed"};
        noTexts = new String[] {"No", "Non", "No", "Nein", "No"};
        selectTexts = new String[] {"Select", "Choisir", "Scegli", "W\u00e4hlen", "Elegir"};
        exitTexts = new String[] {"Exit", "Quitter", "Esci", "Beenden", "Salir"};
        languageNames = new String[] {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol"};
        // 256 * sin(i) for i = 0..90 degrees, at most 255
        quarterSine = new short[] {
            0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66,
            70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, 127, 131,
            135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187,
            190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228,
            230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251,
            252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 255
        };
        // track outlines: the centre line of each track
        outlineKeys = new long[32];
        for (int k = 0; k < 32; k++) {
            outlineKeys[k] = GameScreen.trackKeys[k][0];
        }
        // car shape models by car id & 255; the race and the menu use the same models
        rivalModelKeys = new long[] {
            1331271754123871L, 1305989438794324L, 1318762484675444L, 1344873636195742L,
            1357618937481715L, 1370886569906585L, 1383754095411896L, 1396587261178839L,
            1411246423592804L, 1424658412669226L, 1439287571652890L, 1453122611326843L
        };
        playerModelKeys = rivalModelKeys;
        previewModelKeys = rivalModelKeys;
        imageKeys = GameScreen.menuIds;
        // menu sections: id, flags, title, left soft key text and opcode, right soft key text and opcode, overlay,
        // row count, display variant, navigation; then per row its text, opcode (a section id >= 0) and data
        menuSections = new int[][] {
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
        storeNames = new String[] {"tc3car", "tc3cup", "tc3trk", "tc3opt"};
        // car skins by car id >> 16
        carSkinKeys = new long[] {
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
        // camera far plane by options[2]
        farPlanes = new int[] {800, 1000, 1200};
        sineTable = new short[450];
        splashFrames = -1;
    }
}
