/*
 * Runs the game's top-level screen as a state machine keyed on BaseScreen.screenState. step
 * advances logic and loading, and draw paints whatever the current state shows; both read and
 * write that shared state and the static singletons held on SceneRenderer. The path runs from
 * one-time setup of the scene graph, renderers and sound player, through a language menu and a
 * sound prompt, loading of stageIds, three splash images and a title, then loading of menuIds into
 * the menu (states 8, 10, 11). From there it covers race loading (13) and the race itself (9),
 * where each frame ticks twice at half the frame time. Pausing goes through pauseState, and leave
 * tears down what setup built, guarded by the initialized flag.
 */
package unnamed;

import ToCARD3.ToCARD3App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * Final screen whose static fields are shared with the rest of the game; the app is kept in a
 * static field so exit can reach it.
 */
public final class GameScreen extends BaseScreen
{

    /**
     * Delegates quitting to the app, which is set only by the constructor, so a GameScreen must
     * have been constructed first.
     */
    public final void exit() {
        midlet.quitApp();
    }

    /**
     * Static and set by the constructor, so each new GameScreen overwrites it.
     */
    private static ToCARD3App midlet;
    /**
     * True from the end of the setup in step's state 2 until leave's teardown; leave checks it so
     * that leaving before setup skips releasing objects that were never created.
     */
    public static boolean initialized;
    /**
     * Read in state 13, where segment building starts only once this is true and the loader
     * reports state 6.
     */
    public static boolean trackReady;
    /**
     * Created by loadBackground and installed in the world; tick crops it on every race tick, so
     * loadBackground must have run before state 9 ticks.
     */
    public static Background background;
    /**
     * Index into both splashIds and splashColors during state 6; it advances each time drawSplash
     * reports the current splash finished.
     */
    private int splashIndex = 0;

    // Sound streams as (id, value) pairs
    public long[] streamIds = { 2389220470342894L, 1L, 2416957109377242L, 0L, 2420320427829765L, 0L };
    /**
     * Root of the camera hierarchy built in state 2: it holds cameraRig, which holds chaseCamera;
     * tick advances it and leave destroys it.
     */
    public ObjectGroup objectGroup;
    /**
     * Its projection is set in state 2 from the screen's aspect ratio and 60.0f.
     */
    public CameraRig cameraRig;
    /**
     * Supplies the angle offset that tick uses to scroll the background crop.
     */
    public ChaseCamera chaseCamera;
    public int playerSlot = 7;
    public Transform transform;

    /**
     * Thirty-two rows of 13 resource keys each, with the CommonIds task markers in third and last
     * place; stageIds repeats each row's keys at positions 0, 1, 3, 4, 7 and 8 in row order.
     */
    public static final long[][] trackKeys = {
        {1138424589701773L, 870986067864088L, CommonIds.queuePropsTask, 887260104320252L, 888895937722118L, 128853378759514L, 292540445806121L, 890531535706766L, 891052466011416L, 640099891278726L, 644102801722119L, 648775727063688L, CommonIds.loadTrackTask},
        {1124020912108033L, 742952477391140L, CommonIds.queuePropsTask, 752371746042888L, 753702016638994L, 128853378759514L, 270002341779693L, 755027701297306L, 755407701814564L, 653409997699593L, 657773685395850L, 662373596293387L, CommonIds.loadTrackTask},
        {1158434365923756L, 1050788694933209L, CommonIds.queuePropsTask, 1065499363293629L, 1067856597435207L, 128853378759514L, 270002341779693L, 1070211886471823L, 1070560121427097L, 666921967583372L, 671444569069581L, 676216278658958L, CommonIds.loadTrackTask},
        {1133322652945941L, 829120857907088L, CommonIds.queuePropsTask, 837217276631668L, 838235397615742L, 161486541198043L, 292540445806121L, 839252029019654L, 839428993203344L, 680837664392975L, 685386055076901L, 689921541464998L, CommonIds.loadTrackTask},
        {1155422896095286L, 1020560559567247L, CommonIds.queuePropsTask, 1030460864556147L, 1031580768250621L, 195421079650781L, 292540445806121L, 1032700516314309L, 1032911329090511L, 694457027853095L, 698790650778280L, 702806446123561L, CommonIds.loadTrackTask},
        {1125349091477015L, 755585980147662L, CommonIds.queuePropsTask, 764163435209394L, 765233807108540L, 195421079650781L, 270002341779693L, 766301920884676L, 766651650346830L, 707256033165738L, 644102801722119L, 648775727063688L, CommonIds.loadTrackTask},
        {1150574579173360L, 975154426290453L, CommonIds.queuePropsTask, 984212917689337L, 985333470504835L, 234500988000606L, 292540445806121L, 986455033847755L, 986630415440853L, 653409997699593L, 657773685395850L, 662373596293387L, CommonIds.loadTrackTask},
        {1131235717181809L, 806881600939956L, CommonIds.queuePropsTask, 817262942266008L, 818382736803490L, 234500988000606L, 270002341779693L, 819504666407722L, 819610982049716L, 666921967583372L, 671444569069581L, 676216278658958L, CommonIds.loadTrackTask},
        {1121210644880457L, 711866336679900L, CommonIds.queuePropsTask, 719120941814464L, 720502229951178L, 128853378759514L, 292540445806121L, 721876896359762L, 722158127760860L, 680837664392975L, 685386055076901L, 689921541464998L, CommonIds.loadTrackTask},
        {1151544852551696L, 986906275566837L, CommonIds.queuePropsTask, 995724248797145L, 997723869211491L, 161486541198043L, 270002341779693L, 999721287019435L, 1000310629054389L, 694457027853095L, 698790650778280L, 702806446123561L, CommonIds.loadTrackTask},
        {1141906664737229L, 905185805490904L, CommonIds.queuePropsTask, 913398188332476L, 915139950561222L, 128853378759514L, 292540445806121L, 916878564768590L, 917227832802776L, 707256033165738L, 644102801722119L, 640099891278726L, CommonIds.loadTrackTask},
        {1143644938062939L, 917574304573962L, CommonIds.queuePropsTask, 925309946045678L, 926945961553400L, 161486541198043L, 270002341779693L, 928581894954240L, 929135368173194L, 648775727063688L, 653409997699593L, 657773685395850L, CommonIds.loadTrackTask},
        {1149662613836941L, 967194401204248L, CommonIds.queuePropsTask, 972765379158780L, 973730854843654L, 195421079650781L, 292540445806121L, 974699115501710L, 974873140230936L, 662373596293387L, 666921967583372L, 671444569069581L, CommonIds.loadTrackTask},
        {1160690297950640L, 1070806477852501L, CommonIds.queuePropsTask, 1079383932914233L, 1080348067476931L, 195421079650781L, 270002341779693L, 1081316638694923L, 1081732573510165L, 676216278658958L, 680837664392975L, 685386055076901L, CommonIds.loadTrackTask},
        {1145231351751755L, 929657496391706L, CommonIds.queuePropsTask, 934506919840510L, 935522092272648L, 234500988000606L, 292540445806121L, 936542101616400L, 936924852275354L, 689921541464998L, 694457027853095L, 698790650778280L, CommonIds.loadTrackTask},
        {1147108840530143L, 947207783065094L, CommonIds.queuePropsTask, 953135243305194L, 953947978386420L, 234500988000606L, 270002341779693L, 954759625174012L, 954832588973958L, 702806446123561L, 707256033165738L, 648775727063688L, CommonIds.loadTrackTask},
        {1132359179630832L, 819718704304149L, CommonIds.queuePropsTask, 826973309438713L, 827937963153027L, 128853378759514L, 292540445806121L, 828903217385163L, 829011176622805L, 640099891278726L, 644102801722119L, 648775727063688L, CommonIds.loadTrackTask},
        {1147923347985143L, 954908277798638L, CommonIds.queuePropsTask, 962880142471634L, 964723130558684L, 161486541198043L, 270002341779693L, 966566390296292L, 966880404174446L, 653409997699593L, 657773685395850L, 662373596293387L, CommonIds.loadTrackTask},
        {1122592011024455L, 722437777718174L, CommonIds.queuePropsTask, 736547150657154L, 739159677015436L, 128853378759514L, 292540445806121L, 741777274974100L, 742436544044830L, 666921967583372L, 671444569069581L, 676216278658958L, CommonIds.loadTrackTask},
        {1135669816698294L, 852134328040463L, CommonIds.queuePropsTask, 857701011027699L, 859338889688445L, 161486541198043L, 270002341779693L, 860974240880453L, 861084753610319L, 676216278658958L, 680837664392975L, 685386055076901L, CommonIds.loadTrackTask},
        {1154763079662503L, 1011706956817470L, CommonIds.queuePropsTask, 1018961561952034L, 1019619198365228L, 195421079650781L, 292540445806121L, 1020274166947892L, 1020418521677758L, 689921541464998L, 694457027853095L, 698790650778280L, CommonIds.loadTrackTask},
        {1126366606801989L, 766929724028768L, CommonIds.queuePropsTask, 780317542462020L, 782520609873998L, 195421079650781L, 292540445806121L, 784724819874262L, 785103114686560L, 702806446123561L, 707256033165738L, 648775727063688L, CommonIds.loadTrackTask},
        {1146194346228405L, 937305344247536L, CommonIds.queuePropsTask, 944920726634964L, 945886443808734L, 234500988000606L, 270002341779693L, 946855315699046L, 947030891654128L, 648775727063688L, 653409997699593L, 657773685395850L, CommonIds.loadTrackTask},
        {1161656647097210L, 1081942754705099L, CommonIds.queuePropsTask, 1093045650536879L, 1095659072420409L, 234500988000606L, 292540445806121L, 1098278158933249L, 1098967153135115L, 644102801722119L, 648775727063688L, 653409997699593L, CommonIds.loadTrackTask},
        {1153538269732436L, 1000894927198001L, CommonIds.queuePropsTask, 1008630568669717L, 1009854901120927L, 128853378759514L, 270002341779693L, 1011078919672039L, 1011395704495857L, 657773685395850L, 662373596293387L, 666921967583372L, CommonIds.loadTrackTask},
        {1156543115542943L, 1033121036229958L, CommonIds.queuePropsTask, 1046268336494634L, 1048163517784884L, 161486541198043L, 292540445806121L, 1050057896309564L, 1050575247298246L, 671444569069581L, 676216278658958L, 648775727063688L, CommonIds.loadTrackTask},
        {1137303579833576L, 861188521939741L, CommonIds.queuePropsTask, 867841831652865L, 868964406629771L, 128853378759514L, 270002341779693L, 870087337094099L, 870467984434141L, 685386055076901L, 644102801722119L, 662373596293387L, CommonIds.loadTrackTask},
        {1164272417818170L, 1099590685125643L, CommonIds.queuePropsTask, 1105161663080175L, 1106796401231737L, 161486541198043L, 270002341779693L, 1108436141988417L, 1108851044674379L, 662373596293387L, 666921967583372L, 676216278658958L, CommonIds.loadTrackTask},
        {1165908295029006L, 1109268761115575L, CommonIds.queuePropsTask, 1117004402587291L, 1118744247394597L, 195421079650781L, 292540445806121L, 1120481586477293L, 1120862196061175L, 653409997699593L, 648775727063688L, 671444569069581L, CommonIds.loadTrackTask},
        {1134341523325350L, 839604665343519L, CommonIds.queuePropsTask, 849264452163843L, 850589437874061L, 195421079650781L, 270002341779693L, 851916076870997L, 852026487264351L, 676216278658958L, 648775727063688L, 657773685395850L, CommonIds.loadTrackTask},
        {1128570904154777L, 785488565971852L, CommonIds.queuePropsTask, 800920788838000L, 803794375646842L, 234500988000606L, 292540445806121L, 806665141892354L, 806771895532940L, 662373596293387L, 680837664392975L, 644102801722119L, CommonIds.loadTrackTask},
        {1140011347470518L, 891674155718927L, CommonIds.queuePropsTask, 899049019937779L, 901666548126333L, 234500988000606L, 270002341779693L, 904280808764485L, 904730934911823L, 685386055076901L, 689921541464998L, 702806446123561L, CommonIds.loadTrackTask},
    };

    /**
     * Requested as one batch when state 15 ends. Besides the track keys it holds the logo key
     * drawn in states 5 and 7, the ids from streamIds that soundPlayer.load uses in state 5, the
     * footer key and all three splashIds. That is why states 6 and 7 can fetch those images
     * without loading them themselves.
     */
    public static final long[] stageIds = {
        20648179427L, 1138424589701773L, 870986067864088L, 887260104320252L, 888895937722118L, 890531535706766L, 891052466011416L, 
        1124020912108033L, 742952477391140L, 752371746042888L, 753702016638994L, 755027701297306L, 755407701814564L, 1158434365923756L, 1050788694933209L, 1065499363293629L, 1067856597435207L, 1070211886471823L, 1070560121427097L, 
        1133322652945941L, 829120857907088L, 837217276631668L, 838235397615742L, 839252029019654L, 839428993203344L, 1155422896095286L, 1020560559567247L, 1030460864556147L, 1031580768250621L, 1032700516314309L, 1032911329090511L,         
        1125349091477015L, 755585980147662L, 764163435209394L, 765233807108540L, 766301920884676L, 766651650346830L, 1150574579173360L, 975154426290453L, 984212917689337L, 985333470504835L, 986455033847755L, 986630415440853L,
        1131235717181809L, 806881600939956L, 817262942266008L, 818382736803490L, 819504666407722L, 819610982049716L, 1121210644880457L, 711866336679900L, 719120941814464L, 720502229951178L, 721876896359762L, 722158127760860L, 
        1151544852551696L, 986906275566837L, 995724248797145L, 997723869211491L, 999721287019435L, 1000310629054389L, 1141906664737229L, 905185805490904L, 913398188332476L, 915139950561222L, 916878564768590L, 917227832802776L,
        1143644938062939L, 917574304573962L, 925309946045678L, 926945961553400L, 928581894954240L, 929135368173194L, 1149662613836941L, 967194401204248L, 972765379158780L, 973730854843654L, 974699115501710L, 974873140230936L,
        1160690297950640L, 1070806477852501L, 1079383932914233L, 1080348067476931L, 1081316638694923L, 1081732573510165L, 1145231351751755L, 929657496391706L, 934506919840510L, 935522092272648L, 936542101616400L, 936924852275354L,
        1147108840530143L, 947207783065094L, 953135243305194L, 953947978386420L, 954759625174012L, 954832588973958L, 1132359179630832L, 819718704304149L, 826973309438713L, 827937963153027L, 828903217385163L, 829011176622805L,
        1147923347985143L, 954908277798638L, 962880142471634L, 964723130558684L, 966566390296292L, 966880404174446L, 1122592011024455L, 722437777718174L, 736547150657154L, 739159677015436L, 741777274974100L, 742436544044830L,
        1135669816698294L, 852134328040463L, 857701011027699L, 859338889688445L, 860974240880453L, 861084753610319L, 1154763079662503L, 1011706956817470L, 1018961561952034L, 1019619198365228L, 1020274166947892L, 1020418521677758L,
        1126366606801989L, 766929724028768L, 780317542462020L, 782520609873998L, 784724819874262L, 785103114686560L, 1146194346228405L, 937305344247536L, 944920726634964L, 945886443808734L, 946855315699046L, 947030891654128L,
        1161656647097210L, 1081942754705099L, 1093045650536879L, 1095659072420409L, 1098278158933249L, 1098967153135115L, 1153538269732436L, 1000894927198001L, 1008630568669717L, 1009854901120927L, 1011078919672039L, 1011395704495857L,
        1156543115542943L, 1033121036229958L, 1046268336494634L, 1048163517784884L, 1050057896309564L, 1050575247298246L, 1137303579833576L, 861188521939741L, 867841831652865L, 868964406629771L, 870087337094099L, 870467984434141L,
        1164272417818170L, 1099590685125643L, 1105161663080175L, 1106796401231737L, 1108436141988417L, 1108851044674379L, 1165908295029006L, 1109268761115575L, 1117004402587291L, 1118744247394597L, 1120481586477293L, 1120862196061175L,
        1134341523325350L, 839604665343519L, 849264452163843L, 850589437874061L, 851916076870997L, 852026487264351L, 1128570904154777L, 785488565971852L, 800920788838000L, 803794375646842L, 806665141892354L, 806771895532940L,
        1140011347470518L, 891674155718927L, 899049019937779L, 901666548126333L, 904280808764485L, 904730934911823L, 26319119742619L, 39736601269407L, 2389220470342894L, 2416957109377242L, 2420320427829765L,
        1167492437693072L, 1168342847682327L, 1202419113591186L, 1250138342498302L, 1251064641231033L,
        58827341319780L, 107617831580622L, 83265366088781L,
        77578828465356L
    };

    /**
     * Fifteen keys requested when the title is dismissed; state 14 waits for this load to finish
     * before entering the menu.
     */
    public static final long[] menuIds = {
        1207269208961792L, 1217583629623809L, 1223184254076571L, 1227144352913844L,
        1229904210090655L, 1233181465554467L, 1236205065220427L, 1251997906469584L,
        1255949277305425L, 1261953642508754L, 1267708899608915L, 1278051181781204L,
        1283699064698965L, 1292980489949142L, 1301909727881047L
    };

    /**
     * The mixed bracket syntax makes the type long[][]. Its eight rows hold 5, 5, 5, 18, 5, 10, 10
     * and 15 keys, and the two ten-key rows share their first six keys.
     */
    public static final long[] seriesCarKeys[] = {
        {1305989438794324L, 1468061050358851L, 1485010628170715L, 1501776872389809L, 1518857801529228L},
        {1331271754123871L, 1535561485973580L, 1552621752322682L, 1569509135350269L, 1586603463167139L},
        {1318762484675444L, 1603871160761239L, 1625868530702090L, 1647212088474609L, 1668373990611672L},

        {1344873636195742L, 1357618937481715L, 1370886569906585L, 1383754095411896L,
         1987862868374572L, 2004708834420645L, 1923911328974555L, 1938822802706125L,
         1955956954046756L, 1971959847006815L, 2127448949840039L, 2143690865938656L,
         2159914015187313L, 2179774650027599L, 2263473439161746L, 2279780132145493L,
         2296169588383355L, 2310776713700474L},

        {1411246423592804L, 2325547370273948L, 2339797269022003L, 2354571048380879L, 2371145976845989L},
        {1357618937481715L, 1396587261178839L, 2200060100104873L, 2214025569916218L, 2229732526567955L,
         2247450655628545L, 2093502045392942L, 2111507230123209L, 2040582359131022L, 2076170960271415L},
        {1357618937481715L, 1396587261178839L, 2200060100104873L, 2214025569916218L, 2229732526567955L,
         2247450655628545L, 2023828913218803L, 2040582359131022L, 2056729967620507L, 2076170960271415L},

        {1424658412669226L, 1439287571652890L, 1453122611326843L, 1687404230612578L, 1707875089905819L,
         1725346686281319L, 1748400364112405L, 1768895770633733L, 1788245144624811L, 1809450094788774L,
         1828889728251349L, 1847045320424627L, 1867480693589564L, 1885491179789418L, 1903715344253874L}
    };

    public static final long[] fontIds = {
        568013258248619L, 599825090645434L, 320796721831606L, 332527770496638L, 331901431015911L, 318953993838162L
    };

    /**
     * Shown in this order in state 6 and unloaded together once the last one finishes.
     */
    private static final long[] splashIds = {
        77578828465356L, 83265366088781L, 107617831580622L
    };

    /**
     * Parallel to splashIds: the color at each index goes to drawSplash with the image at the same
     * index.
     */
    private static final int[] splashColors = { 0xFFFFFF, 0x357DD2, 0x000000 };

    /**
     * Paints one frame for the current screenState; states with no case here (0, 1, 2, 15) draw
     * nothing. Some cases also change state, because the prompt and menu drawing calls return the
     * user's choice.
     */
    public final void draw(Graphics g)
    {
        switch (BaseScreen.screenState)
        {

        case 3: {
            // drawSoundPrompt returns a negative value until the user answers. The answer goes
            // into both option slots, and options[1] is what step checks before starting music.
            int answer = SceneRenderer.sceneRenderer.drawSoundPrompt(g, BaseScreen.keys);
            if (answer >= 0) {
                SceneRenderer.options[0] = answer;
                SceneRenderer.options[1] = answer;
                // State 15 waits in step for this fade-out to end before it requests stageIds.
                BaseScreen.screenState = 15;
                BaseScreen.startFadeOut(0x10, 0);
            }
            break;
        }
        case 4: {
            // A result of 1 moves on to the sound prompt, and 0 goes to state 1, which quits on
            // the next step; any other result keeps the menu up.
            switch (SceneRenderer.sceneRenderer.drawLanguageMenu(g, 23, BaseScreen.keys)) {
                case 1:
                    BaseScreen.screenState = 3;
                    BaseScreen.dirty = true;
                    break;
                case 0:
                    BaseScreen.screenState = 1;
                    break;
            }
            return;
        }
        case 5:
        case 13:
        case 14:
        {
            // States 5, 13 and 14 all wait on the resource loader, so they share one screen
            // showing the logo and the progress from getProgress.
            Image logo = BaseScreen.resources.getImage(20648179427L);
            SceneRenderer.sceneRenderer.drawProgress(g, logo, BaseScreen.resources.getProgress());
            break;
        }
        case 8:
        case 10:
        case 11:
            // The menu and the two pause sections are all drawn by the scene renderer.
            SceneRenderer.sceneRenderer.drawScene(g);
            return;
        case 9:
            // The 3D world is rendered first so the HUD is drawn on top of it.
            SceneRenderer.screenRenderer.render(g, SceneRenderer.world);
            SceneRenderer.sceneRenderer.drawHud(g);
            break;
        case 6:
        {
            // drawSplash returns true when the current splash is done. After the third one, all
            // splash images are unloaded and the title state 7 takes over.
            Image splashImage = BaseScreen.resources.getImage(splashIds[splashIndex]);
            if (SceneRenderer.sceneRenderer.drawSplash(g, splashImage, splashColors[splashIndex], 25)) {
                splashIndex++;
                if (splashIndex == splashIds.length) {
                    BaseScreen.resources.unloadEntries(splashIds);
                    BaseScreen.dirty = true;
                    BaseScreen.screenState = 7;
                    splashIndex = 25;
                }
            }
            break;
        }
        case 7:
        {
            Image logo = BaseScreen.resources.getImage(20648179427L);
            // The footer's key is in stageIds and is freed when the title is dismissed.
            Image footer = BaseScreen.resources.getImage(58827341319780L);

            // Clears the whole screen to black first, since the two images do not cover it.
            g.setColor(0x000000);
            g.fillRect(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);

            // The footer sits flush with the bottom and the logo is centered in the space above
            // it. For example, on a 176x208 screen with a 40-pixel footer and a 120x60 logo, y is
            // 168 and the logo goes to (28, 54). Anchor 0 is treated by MIDP as top-left.
            int y = BaseScreen.screenHeight - footer.getHeight();
            g.drawImage(logo, (BaseScreen.screenWidth - logo.getWidth()) >> 1,
                        (y - logo.getHeight()) >> 1, 0);
            g.drawImage(footer, 0, y, 0);

            SceneRenderer sr = SceneRenderer.sceneRenderer;
            // Draws the text at texts[8] with the active font, centered across the full width at
            // the renderer's bottom line.
            SceneRenderer.fonts[SceneRenderer.activeFont].drawCentered(g, BaseScreen.screenWidth, sr.getBottomY(),
                SceneRenderer.texts[8].data);
            break;
        }
        case 12:
            // step leaves this state for quitting when a key in mask 0x110 is pressed.
            SceneRenderer.sceneRenderer.drawScreen(g);
            break;
        }
    }

    /**
     * Advances one frame of logic: it refreshes deltaTime, services the sound player, then does
     * the work for the current screenState. Loading states return early until resources.state
     * reads 2, the value that states 5, 13 and 14 each treat as load finished.
     */
    public final void step()
    {
        // deltaTime is shared through SceneRenderer; state 9 halves it below before ticking.
        SceneRenderer.deltaTime = BaseScreen.frameTime();

        // soundPlayer is created in state 2, so this block is skipped on the first steps. A
        // pauseState of 3 is turned back to 0 here, and music resumes only if options[1] is 1.
        if (SceneRenderer.soundPlayer != null) {
            if (BaseScreen.pauseState == 3) {
                BaseScreen.pauseState = 0;
                if (SceneRenderer.options[1] == 1) {
                    SceneRenderer.soundPlayer.play();
                }
            }
            SceneRenderer.soundPlayer.tick();
        }

        switch (BaseScreen.screenState) {
        case 0:
            // The first step only moves on, so the heavy setup in state 2 runs on the following
            // step.
            BaseScreen.screenState = 2;
            break;

        case 1: {
            // Sound is paused and race data saved before quitRequested is raised.
            SceneRenderer.soundPlayer.pause();
            SceneRenderer.raceScene.saveAll();
            BaseScreen.quitRequested = true;
            return;
        }

        case 2: {
            // One-time setup. Listener slots 0 and 1 here match the removeListener calls in leave.
            KeyInput keyInput = new KeyInput(false);
            RefreshTrigger refreshTrigger = new RefreshTrigger();
            BaseScreen.resources.addListener(0, keyInput);
            BaseScreen.resources.addListener(1, refreshTrigger);
            BaseScreen.resources.setStreamMode(true, 0x89AF3);

            objectGroup = new ObjectGroup();
            cameraRig = new CameraRig();
            chaseCamera = new ChaseCamera();
            transform = new Transform();

            // The group is initialized before anything is attached, and the rig gets its
            // projection and its chase camera before it joins the group.
            objectGroup.init();

            // The float cast keeps the aspect ratio fractional: for 176x208 it is about 0.85,
            // where integer division would give 0.
            cameraRig.setup((float) BaseScreen.screenWidth / BaseScreen.screenHeight, 60.0f);
            chaseCamera.init(cameraRig);
            objectGroup.add(cameraRig);
            cameraRig.add(chaseCamera);

            SceneRenderer.screenRenderer = new Renderer();
            SceneRenderer.screenRenderer.init(BaseScreen.screenWidth, BaseScreen.screenHeight);
            SceneRenderer.world = new GameWorld();
            SceneRenderer.layer = new SceneLayer();
            SceneRenderer.layer.init(32, 16);
            SceneRenderer.board = new Board();
            SceneRenderer.board.init(10, 32);
            SceneRenderer.trackBuilder = new CarModel();
            SceneRenderer.slotPool = new SlotPool();
            SceneRenderer.slotPool.acquire();
            SceneRenderer.raceScene = new RaceScene();
            SceneRenderer.raceScene.initialize();
            SceneRenderer.sceneRenderer = new SceneRenderer();
            // The scene renderer is built after raceScene and the other singletons and receives
            // this screen in setup.
            SceneRenderer.sceneRenderer.setup(this, 3, SceneRenderer.menuSections);

            SceneRenderer.soundPlayer = new SoundPlayer();
            // One channel per (id, value) pair: streamIds has six entries, so the player gets 3.
            SceneRenderer.soundPlayer.init(BaseScreen.resources, streamIds.length / 2);

            // Marks setup done so that leave releases it; state 4 shows the language menu next.
            initialized = true;
            BaseScreen.setActive(true);
            BaseScreen.screenState = 4;
            // Garbage collection follows the bulk allocations, as it does after each later load
            // step.
            SceneResourceLoader.collectGarbage();
            BaseScreen.startFadeIn(0x20, 0x00FFFFFF);
            return;
        }

        case 5:
            // Waits until the stageIds batch has finished loading.
            if (BaseScreen.resources.state != 2) {
                return;
            }
            SceneRenderer.sceneRenderer.loadResources();
            // streamIds is handed over whole, pairs included, after the renderer's own resources
            // are loaded.
            SceneRenderer.soundPlayer.load(streamIds);
            SceneResourceLoader.collectGarbage();
            BaseScreen.screenState = 6;
            break;

        case 7: {
            // Mask 0x110 selects the keys that dismiss the title; state 12 uses the same mask.
            int keys = BaseScreen.keys & 0x110;
            if (keys != 0) {
                // The footer is used only by the title, so it is freed before the menu keys are
                // requested.
                BaseScreen.resources.removeEntry(58827341319780L);
                BaseScreen.screenState = 14;
                BaseScreen.resources.load(menuIds);
                BaseScreen.dirty = true;
            }
            return;
        }

        case 8:
            // pauseState 1 is a pending pause request; it becomes 2 while pause section 11 is
            // open.
            if (BaseScreen.pauseState == 1) {
                BaseScreen.pauseState = 2;
                BaseScreen.screenState = 11;
                SceneRenderer.sceneRenderer.openPauseSection(11);
            }
            // Channel 0 is restarted whenever sound is on, the game is not paused and nothing is
            // playing there, so the menu music keeps looping.
            if (SceneRenderer.options[1] != 0 && BaseScreen.pauseState == 0) {
                if (!SceneRenderer.soundPlayer.isPlaying(0)) {
                    SceneRenderer.soundPlayer.playAt(0, 50, 9999);
                }
            }
            // falls through
        case 10:
        case 11:
            // States 8, 10 and 11 all hand the pressed keys to the menu code.
            SceneRenderer.sceneRenderer.handleMenuKeys(BaseScreen.keys);
            return;

        case 9:
            // A pending pause request switches to pause section 10 before this frame's ticks.
            if (BaseScreen.pauseState == 1) {
                BaseScreen.screenState = 10;
                BaseScreen.pauseState = 2;
                SceneRenderer.sceneRenderer.openPauseSection(10);
            }
            // The frame time is split into two half steps, e.g. 40 becomes two ticks of 20. The
            // second tick is skipped if the first left state 9, as when it opened the pause menu.
            SceneRenderer.deltaTime /= 2.0f;
            tick();
            if (BaseScreen.screenState == 9) {
                tick();
            }
            return;

        case 12: {
            int keys = BaseScreen.keys & 0x110;
            if (keys != 0) {
                // Memory is freed before state 1, which saves and quits on the next step.
                SceneResourceLoader.collectGarbage();
                BaseScreen.screenState = 1;
            }
            return;
        }

        case 13:
            if (BaseScreen.resources.state == 2) {
                // Loading is done: cars get their appearances and the race starts in state 9 with
                // a fade-in.
                SceneRenderer.trackBuilder.assignAppearances();
                SceneRenderer.raceScene.beginRace();
                BaseScreen.screenState = 9;
                SceneResourceLoader.collectGarbage();
                BaseScreen.startFadeIn(0xA, 0);
                return;
            }
            // While the loader reports state 6 and the track is flagged ready, buildSegments runs
            // once per step.
            if (BaseScreen.resources.state == 6 && trackReady) {
                SceneRenderer.trackBuilder.buildSegments(1);
            }
            return;

        case 14:
            if (BaseScreen.resources.state == 2) {
                // menuIds has finished loading, so the menu opens with a fade-in.
                BaseScreen.screenState = 8;
                SceneResourceLoader.collectGarbage();
                BaseScreen.startFadeIn(0x10, 0);
            }
            return;

        case 15:
            // Waits for the fade-out started by the sound prompt; only then are texts loaded, a
            // fade-in started and stageIds requested.
            if (!BaseScreen.isFading()) {
                SceneRenderer.sceneRenderer.loadTexts(345);
                BaseScreen.startFadeIn(0x10, 0);
                BaseScreen.resources.load(stageIds);
                BaseScreen.dirty = true;
                BaseScreen.screenState = 5;
            }
            return;

        default:
            return;
        }
    }

    /**
     * One race sub-step, run up to twice per step in state 9. The pause key is checked first so
     * the pause menu opens on this frame, but the rest of the tick still runs.
     */
    private void tick() {
        // 0x200 equals 512, so this tests that single key bit.
        if ((BaseScreen.keys & 0x200) == 512 && !BaseScreen.isFading()) {
            pauseGame();
            BaseScreen.screenState = 10;
            SceneRenderer.sceneRenderer.openPauseSection(10);
        }
        SceneRenderer.layer.updateAll();
        // The camera group is ticked before its angle offset is read, so the background scroll
        // matches this tick's camera.
        objectGroup.tick();
        int viewX = chaseCamera.getAngleOffset();
        // A fixed 176x208 window is cropped at the camera's offset, so turning scrolls the
        // background sideways.
        background.setCrop(viewX, 0, 176, 208);
        SceneRenderer.board.refresh();
        SceneRenderer.raceScene.updateRace();
    }

    /**
     * Sets state 1 and deactivates before teardown. Objects built in state 2 are released in
     * reverse order of creation, each released or disposed before its reference is cleared;
     * super.leave runs last.
     */
    public final void leave()
    {
        BaseScreen.screenState = 1;
        BaseScreen.setActive(false);
        super.reset();

        // Skipped when leave runs before state 2's setup has finished.
        if (initialized) {
            SceneRenderer.sceneRenderer.release();
            SceneRenderer.sceneRenderer = null;
            SceneRenderer.raceScene = null;
            SceneRenderer.slotPool.release();
            SceneRenderer.slotPool = null;
            SceneRenderer.trackBuilder = null;
            SceneRenderer.board.release();
            SceneRenderer.board = null;
            SceneRenderer.layer.dispose();
            SceneRenderer.layer = null;
            SceneRenderer.world = null;
            SceneRenderer.screenRenderer.release();
            SceneRenderer.screenRenderer = null;
            // Both objects are reached through these fields, so they are disposed and destroyed
            // before the fields are nulled.
            chaseCamera.dispose();
            objectGroup.destroy();

            transform = null;
            chaseCamera = null;
            cameraRig = null;
            objectGroup = null;

            // The slots match those registered in state 2.
            BaseScreen.resources.removeListener(1);
            BaseScreen.resources.removeListener(0);
            initialized = false;
        }
        super.leave();
    }

    /**
     * Publishes this instance through SceneRenderer.gameScreen; no scene objects exist until step
     * reaches state 2.
     */
    public GameScreen(ToCARD3App app)
    {
        midlet = app;
        SceneRenderer.gameScreen = this;
    }

    /**
     * Builds a new Background from texture 0 of the appearance stored under textureId and installs
     * it on the shared world, replacing the previous one. With an image it repeats horizontally
     * (33 is Background.REPEAT) and fills vertically with the color (32 is Background.BORDER). It
     * is cropped to 256x128 at its current crop origin; without an image, only the color is set.
     */
    public static void loadBackground(long textureId) {
        background = new Background();
        Image2D img = BaseScreen.resources.getAppearance(textureId).getTexture(0).getImage();
        if (img != null) {
            background.setImage(img);
            background.setColor(0x3D4219);
            background.setImageMode(33, 32);
            background.setCrop(background.getCropX(), background.getCropY(),
                               256, 128);
        } else {
            background.setColor(0x3D4219);
        }
        // The shared world must be an M3G World for this cast to succeed.
        World world =
            (World) SceneRenderer.world;
        world.setBackground(background);
    }
    /**
     * Acts only while running (pauseState 0): it marks a pause request and pauses sound, so
     * repeated calls change nothing. Callers switch to the pause screen themselves, as tick does.
     */
    public final void pauseGame() {
        if (BaseScreen.pauseState == 0) {
            BaseScreen.pauseState = 1;
            SceneRenderer.soundPlayer.pause();
        }
    }
}
