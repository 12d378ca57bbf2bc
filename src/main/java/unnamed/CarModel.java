/*
 * Builds the M3G scene for a looping race track from binary stage resources: road and side-wall
 * meshes along a Catmull-Rom sampled centre line, a start-line quad, an optional flat map mesh,
 * and props duplicated from shared models. load must run first. It reads two extra splines with
 * per-sample speeds, the prop placements and the track control points, derives edge and outer side
 * points, packs them into shorts with one shared scale and bias, and returns the segment count.
 * buildSegments then turns those points into meshes a chunk at a time, carrying currentSegment and
 * texOffset across calls. assignAppearances swaps prop placeholders for real models, and release
 * detaches everything.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class CarModel
{
    /**
     * Stays -1 until load completes, when it takes stageIds[0]; getGroup treats -1 as not loaded,
     * and release leaves this value as it is.
     */
    private long loadedId = -1;
    /**
     * Indexed by a prop's model index, which load stores as the group's user ID after subtracting
     * one from the file value; assignAppearances passes the entry to duplicateGroup.
     */
    public static long[] modelIds = {505675318400687L, 508411213491760L, 509738359309745L, 511065505127730L, 0L, 512495731084340L, 514729115001781L, 516451397810998L, 517984702059191L, 0L, 519625400807246L, 521725640738511L, 523130095967824L, 525462264133073L, 527158777138514L, 528997024064723L, 531625544973396L, 533369302619093L, 0L, 534717943591020L, 0L, 536715105230702L, 540520447178479L, 541946377244272L, 543380897244657L, 544815417245042L, 546559174890739L, 548676594691188L, 0L, 0L, 550832690438284L, 0L, 0L, 0L, 554753999273616L, 0L, 0L, 558108371502355L, 0L, 0L, 0L, 560247288303788L, 0L, 561797773344686L, 0L, 0L, 0L, 0L, 563124922856755L, 0L, 566578097803722L, 0L};
    /**
     * Filled once by the static block and indexed like modelIds; an entry equal to 99 makes
     * assignAppearances give the prop's user-ID-2 mesh the plain appearance instead of the
     * alpha-tested one.
     */
    public static int[] specialFlags;
    /**
     * Degrees, set in load from the atan2 angle of trackDirection in the x/z plane, negated after
     * subtracting 90.
     */
    public float startHeading;
    /**
     * The last track sample moved back 50 units against trackDirection, in unshifted world
     * coordinates.
     */
    public Vec3 playerStartPos;
    /**
     * Unit vector from the last centre-line sample to the first, so it points across the loop's
     * closing join.
     */
    public Vec3 trackDirection;
    /**
     * Cross product of trackDirection with the up vector (0, 1, 0), so it is perpendicular to
     * both.
     */
    public Vec3 sideDirection;
    /**
     * Multiplier from centerAndScale that brings shifted track coordinates into short range;
     * positionScale is its reciprocal and bias the shift, and M3G computes position = stored *
     * positionScale + bias, which gives back world coordinates.
     */
    private float scale;
    private float positionScale;
    private float[] bias;
    /**
     * Root of all built meshes and props; created at the start of load and dropped by release.
     */
    private Group trackGroup;
    private Group[] segmentGroups;
    private Mesh[] roadMeshes;
    private Mesh[] rightWallMeshes;
    private Mesh[] leftWallMeshes;
    private Appearance trackAppearance;
    /**
     * First half: one (left edge, right edge) pair of xyz points per centre-line sample, 6 floats
     * per pair. Second half, from sideOffset on: the matching outer points, in the same order.
     * After load the whole array is shifted in place by bias.
     */
    private float[] trackPoints;
    /**
     * Number of mesh segments. The first segmentCount - 1 segments use segmentVertexCount vertices
     * (stripLength shorts); the last uses lastSegmentVertexCount (lastStripLength), which absorbs
     * the remainder.
     */
    private int segmentCount;
    private int segmentVertexCount;
    private int stripLength;
    private int lastStripLength;
    private int lastSegmentVertexCount;
    /**
     * Float index where the outer side points start: half of trackPoints.length.
     */
    private int sideOffset;
    /**
     * Per-segment short arrays of stripLength + 6 entries, filled by buildSegments. leftVerts
     * alternates outer-left and edge-left points, rightVerts edge-right and outer-right, and
     * roadVerts and the wall arrays are then built from those two.
     */
    private short[][] roadVerts;
    private short[][] rightWallVerts;
    private short[][] leftVerts;
    private short[][] rightVerts;
    private short[][] leftWallVerts;
    /**
     * Next segment buildSegments will build; it only grows, and reaching segmentCount means every
     * segment is built.
     */
    private int currentSegment;
    /**
     * 20 world units expressed in short units, truncated; added to y to raise the top row of each
     * wall strip.
     */
    private float wallHeight;
    /**
     * Texture v coordinate carried from one segment to the next, so the texture runs on across
     * segment joins.
     */
    private short texOffset;
    /**
     * (left, right) outer points lifted 5 units in y, listed pair by pair and ending with the
     * first pair again.
     */
    public Vec3[] edgePoints;
    /**
     * Flat triangle strip of every track point projected onto x/y, built only when
     * SceneRenderer.options[2] is positive.
     */
    public Mesh mapMesh;
    /**
     * Placeholder groups from the props resource; each carries only a transform and a model index
     * as user ID, and assignAppearances reads them.
     */
    public Group propGroup;
    /**
     * Two sampled paths, ten points per control span, whose speed fields loadSpeeds fills.
     */
    public Vec3[][] splines = new Vec3[2][];
    
    static {
        // The first character holds the entry count, the following characters the flag values
        final char count = "4cccdccccdcdcccccccccccdddcccccdcdccccccccdcccccccccc".charAt(0);
        // The array length is the first character's code value, and the loop copies exactly that
        // many of the following characters as their int codes, so the string must hold at least
        // that many after it.
        final int[] flags = new int[count];
        int pos = 1;
        int i = 0;
        while (i < count) {
            flags[i] = "4cccdccccdcdcccccccccccdddcccccdcdccccccccdcccccccccc".charAt(pos);
            i++;
            pos++;
        }
        CarModel.specialFlags = flags;
    }
    
    /**
     * Zero once every segment is built; before any load both fields are 0, so it also returns 0.
     */
    public final int remainingSegments() {
        return this.segmentCount - this.currentSegment;
    }
    
    /**
     * Returns null until load has finished and set loadedId, and again after release clears
     * trackGroup, so a failed or released track is never handed out.
     */
    public final Group getGroup() {
        if (this.loadedId != -1L && this.trackGroup != null) {
            return this.trackGroup;
        }
        return null;
    }
    
    /**
     * Call after load, since it reads propGroup and adds to trackGroup. For each placeholder it
     * duplicates the model named by the placeholder's index, places it with the placeholder's
     * transform, and gives one found mesh an appearance: the user-ID-2 mesh gets the cutout or
     * plain one, otherwise the first of user IDs 4000, 4001, 4002 present gets the matching stage
     * appearance.
     */
    public final void assignAppearances() {
        final Transform transform = new Transform();
        final SceneResourceLoader sceneLoader = BaseScreen.resources;
        final Appearance cutoutAppearance = sceneLoader.getAppearance(599825090645434L);
        final Appearance plainAppearance = sceneLoader.getAppearance(568013258248619L);
        final CompositingMode compositingMode = new CompositingMode();
        // M3G discards fragments whose alpha falls below the threshold, so this appearance draws
        // cut-out shapes and needs no sorting. The change affects every mesh that shares the
        // appearance object.
        compositingMode.setAlphaThreshold(0.5f);
        cutoutAppearance.setCompositingMode(compositingMode);
        cutoutAppearance.getTexture(0).setBlending(228);
        // The three stage appearances come from columns 9 to 11 of the current track's key row.
        final int level = SceneRenderer.raceScene.currentTrack;
        final Appearance stageAppearance0 = sceneLoader.getAppearance(GameScreen.trackKeys[level][9]);
        final Appearance stageAppearance1 = sceneLoader.getAppearance(GameScreen.trackKeys[level][10]);
        final Appearance stageAppearance2 = sceneLoader.getAppearance(GameScreen.trackKeys[level][11]);
        for (int i = 0; i < this.propGroup.getChildCount(); ++i) {
            final Group group = (Group)this.propGroup.getChild(i);
            // Captures the placeholder's translation and x, y and z rotations as one matrix, so
            // the duplicate gets the same pose.
            group.getCompositeTransform(transform);
            final int modelIndex = group.getUserID();
            final Group prop = sceneLoader.duplicateGroup(CarModel.modelIds[modelIndex], 1);
            prop.setTransform(transform);
            // Only the first match in the order 2, 4000, 4001, 4002 is changed; a prop holding
            // several of these user IDs keeps its other meshes as loaded, and a prop with none
            // keeps them all.
            final Object3D propMesh = prop.find(2);
            if (propMesh == null) {
                final Object3D stageMesh0 = prop.find(4000);
                if (stageMesh0 == null) {
                    final Object3D stageMesh1 = prop.find(4001);
                    if (stageMesh1 == null) {
                        final Object3D stageMesh2 = prop.find(4002);
                        if (stageMesh2 != null) {
                            ((Mesh)stageMesh2).setAppearance(0, stageAppearance2);
                        }
                    }
                    else {
                        ((Mesh)stageMesh1).setAppearance(0, stageAppearance1);
                    }
                }
                else {
                    ((Mesh)stageMesh0).setAppearance(0, stageAppearance0);
                }
            }
            else {
                ((Mesh)propMesh).setAppearance(0, (CarModel.specialFlags[modelIndex] == 99) ? plainAppearance : cutoutAppearance);
            }
            // Props go into trackGroup, not propGroup, so they are shown and released together
            // with the track.
            this.trackGroup.addChild(prop);
        }
    }
    
    /**
     * Builds up to count more segments, starting at currentSegment. For each one it fills the five
     * vertex arrays, folds crossing outer points, builds textured road and wall strips and adds
     * them as one Group; segment 0 also gets the start line. Segments must be built in order,
     * because the last one copies its closing vertices from segment 0. Zero or negative count
     * builds nothing.
     */
    public final void buildSegments(final int count) {
        final int end;
        // Clamps the end, e.g. currentSegment 10 and count 5 with segmentCount 13 gives end 13.
        if (this.currentSegment + count < this.segmentCount) {
            end = this.currentSegment + count;
        }
        else {
            end = this.segmentCount;
        }
        while (this.currentSegment < end) {
            // base is taken before the last segment swaps in its own sizes, so the last segment
            // still starts at (segmentCount - 1) * the regular strip length.
            final int base = this.currentSegment * this.stripLength;
            // The last segment is longer, e.g. 80 vertices against 60, so all following sizes must
            // use the switched values.
            if (this.currentSegment == this.segmentCount - 1) {
                this.segmentVertexCount = this.lastSegmentVertexCount;
                this.stripLength = this.lastStripLength;
            }
            // The six extra shorts hold one more (left, right) vertex pair: the start of the next
            // segment, so neighbouring strips share an edge and leave no gap.
            this.roadVerts[this.currentSegment] = new short[this.stripLength + 6];
            this.leftVerts[this.currentSegment] = new short[this.stripLength + 6];
            this.rightVerts[this.currentSegment] = new short[this.stripLength + 6];
            this.leftWallVerts[this.currentSegment] = new short[this.stripLength + 6];
            this.rightWallVerts[this.currentSegment] = new short[this.stripLength + 6];
            final int stripLength = this.stripLength;
            // Fills those six shorts before the main loop, because the crossing test below looks
            // up to six shorts past the last pair.
            if (this.currentSegment >= this.segmentCount - 1) {
                // The last segment closes the loop with the first vertices of segment 0
                this.roadVerts[this.currentSegment][stripLength] = this.roadVerts[0][0];
                this.roadVerts[this.currentSegment][stripLength + 1] = this.roadVerts[0][1];
                this.roadVerts[this.currentSegment][stripLength + 2] = this.roadVerts[0][2];
                this.roadVerts[this.currentSegment][stripLength + 3] = this.roadVerts[0][3];
                this.roadVerts[this.currentSegment][stripLength + 4] = this.roadVerts[0][4];
                this.roadVerts[this.currentSegment][stripLength + 5] = this.roadVerts[0][5];
                this.leftVerts[this.currentSegment][stripLength] = this.leftVerts[0][0];
                this.leftVerts[this.currentSegment][stripLength + 1] = this.leftVerts[0][1];
                this.leftVerts[this.currentSegment][stripLength + 2] = this.leftVerts[0][2];
                this.leftVerts[this.currentSegment][stripLength + 3] = this.leftVerts[0][3];
                this.leftVerts[this.currentSegment][stripLength + 4] = this.leftVerts[0][4];
                this.leftVerts[this.currentSegment][stripLength + 5] = this.leftVerts[0][5];
                this.rightVerts[this.currentSegment][stripLength] = this.rightVerts[0][0];
                this.rightVerts[this.currentSegment][stripLength + 1] = this.rightVerts[0][1];
                this.rightVerts[this.currentSegment][stripLength + 2] = this.rightVerts[0][2];
                this.rightVerts[this.currentSegment][stripLength + 3] = this.rightVerts[0][3];
                this.rightVerts[this.currentSegment][stripLength + 4] = this.rightVerts[0][4];
                this.rightVerts[this.currentSegment][stripLength + 5] = this.rightVerts[0][5];
                this.leftWallVerts[this.currentSegment][stripLength] = this.leftWallVerts[0][0];
                this.leftWallVerts[this.currentSegment][stripLength + 1] = this.leftWallVerts[0][1];
                this.leftWallVerts[this.currentSegment][stripLength + 2] = this.leftWallVerts[0][2];
                this.leftWallVerts[this.currentSegment][stripLength + 3] = this.leftWallVerts[0][3];
                this.leftWallVerts[this.currentSegment][stripLength + 4] = this.leftWallVerts[0][4];
                this.leftWallVerts[this.currentSegment][stripLength + 5] = this.leftWallVerts[0][5];
                this.rightWallVerts[this.currentSegment][stripLength] = this.rightWallVerts[0][0];
                this.rightWallVerts[this.currentSegment][stripLength + 1] = this.rightWallVerts[0][1];
                this.rightWallVerts[this.currentSegment][stripLength + 2] = this.rightWallVerts[0][2];
                this.rightWallVerts[this.currentSegment][stripLength + 3] = this.rightWallVerts[0][3];
                this.rightWallVerts[this.currentSegment][stripLength + 4] = this.rightWallVerts[0][4];
                this.rightWallVerts[this.currentSegment][stripLength + 5] = this.rightWallVerts[0][5];
            }
            else {
                // For the other segments the extra pair is the first pair of the next segment,
                // read at base + stripLength from both the edge half and the outer half of
                // trackPoints.
                this.roadVerts[this.currentSegment][stripLength] = (short)(this.trackPoints[base + stripLength] * this.scale);
                this.roadVerts[this.currentSegment][stripLength + 1] = (short)(this.trackPoints[base + stripLength + 1] * this.scale);
                this.roadVerts[this.currentSegment][stripLength + 2] = (short)(this.trackPoints[base + stripLength + 2] * this.scale);
                this.roadVerts[this.currentSegment][stripLength + 3] = (short)(this.trackPoints[base + stripLength + 3] * this.scale);
                this.roadVerts[this.currentSegment][stripLength + 4] = (short)(this.trackPoints[base + stripLength + 4] * this.scale);
                this.roadVerts[this.currentSegment][stripLength + 5] = (short)(this.trackPoints[base + stripLength + 5] * this.scale);
                this.leftVerts[this.currentSegment][stripLength] = (short)(this.trackPoints[this.sideOffset + base + stripLength] * this.scale);
                this.leftVerts[this.currentSegment][stripLength + 1] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 1] * this.scale);
                this.leftVerts[this.currentSegment][stripLength + 2] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 2] * this.scale);
                this.leftVerts[this.currentSegment][stripLength + 3] = this.roadVerts[this.currentSegment][stripLength];
                this.leftVerts[this.currentSegment][stripLength + 4] = this.roadVerts[this.currentSegment][stripLength + 1];
                this.leftVerts[this.currentSegment][stripLength + 5] = this.roadVerts[this.currentSegment][stripLength + 2];
                this.rightVerts[this.currentSegment][stripLength] = this.roadVerts[this.currentSegment][stripLength + 3];
                this.rightVerts[this.currentSegment][stripLength + 1] = this.roadVerts[this.currentSegment][stripLength + 4];
                this.rightVerts[this.currentSegment][stripLength + 2] = this.roadVerts[this.currentSegment][stripLength + 5];
                this.rightVerts[this.currentSegment][stripLength + 3] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 3] * this.scale);
                this.rightVerts[this.currentSegment][stripLength + 4] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 4] * this.scale);
                this.rightVerts[this.currentSegment][stripLength + 5] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 5] * this.scale);
                // Wall tails: the left wall takes the outer-left point raised by wallHeight then
                // at ground level, and the right wall the reverse order on the outer-right point,
                // keeping both strips wound the same way.
                this.leftWallVerts[this.currentSegment][stripLength] = this.leftVerts[this.currentSegment][stripLength];
                this.leftWallVerts[this.currentSegment][stripLength + 1] = (short)(this.leftVerts[this.currentSegment][stripLength + 1] + this.wallHeight);
                this.leftWallVerts[this.currentSegment][stripLength + 2] = this.leftVerts[this.currentSegment][stripLength + 2];
                this.leftWallVerts[this.currentSegment][stripLength + 3] = this.leftVerts[this.currentSegment][stripLength];
                this.leftWallVerts[this.currentSegment][stripLength + 4] = this.leftVerts[this.currentSegment][stripLength + 1];
                this.leftWallVerts[this.currentSegment][stripLength + 5] = this.leftVerts[this.currentSegment][stripLength + 2];
                this.rightWallVerts[this.currentSegment][stripLength] = this.rightVerts[this.currentSegment][stripLength + 3];
                this.rightWallVerts[this.currentSegment][stripLength + 1] = this.rightVerts[this.currentSegment][stripLength + 4];
                this.rightWallVerts[this.currentSegment][stripLength + 2] = this.rightVerts[this.currentSegment][stripLength + 5];
                this.rightWallVerts[this.currentSegment][stripLength + 3] = this.rightVerts[this.currentSegment][stripLength + 3];
                this.rightWallVerts[this.currentSegment][stripLength + 4] = (short)(this.rightVerts[this.currentSegment][stripLength + 4] + this.wallHeight);
                this.rightWallVerts[this.currentSegment][stripLength + 5] = this.rightVerts[this.currentSegment][stripLength + 5];
            }
            // Each short is scaled from its float. At i % 6 == 0 (a left edge point) leftVerts
            // gets (outer left, edge left); at i % 6 == 3 (a right edge point) rightVerts gets
            // (edge right, outer right) in the same six slots of the pair.
            for (int i = 0; i < this.stripLength; ++i) {
                this.roadVerts[this.currentSegment][i] = (short)(this.trackPoints[base + i] * this.scale);
                if (i % 6 == 0) {
                    this.leftVerts[this.currentSegment][i] = (short)(this.trackPoints[this.sideOffset + base + i] * this.scale);
                    this.leftVerts[this.currentSegment][i + 1] = (short)(this.trackPoints[this.sideOffset + base + i + 1] * this.scale);
                    this.leftVerts[this.currentSegment][i + 2] = (short)(this.trackPoints[this.sideOffset + base + i + 2] * this.scale);
                    this.leftVerts[this.currentSegment][i + 3] = this.roadVerts[this.currentSegment][i];
                    this.leftVerts[this.currentSegment][i + 4] = (short)(this.trackPoints[base + i + 1] * this.scale);
                    this.leftVerts[this.currentSegment][i + 5] = (short)(this.trackPoints[base + i + 2] * this.scale);
                }
                else {
                    if (i % 6 != 3) {
                        continue;
                    }
                    this.rightVerts[this.currentSegment][i - 3] = this.roadVerts[this.currentSegment][i];
                    this.rightVerts[this.currentSegment][i - 2] = (short)(this.trackPoints[base + i + 1] * this.scale);
                    this.rightVerts[this.currentSegment][i - 1] = (short)(this.trackPoints[base + i + 2] * this.scale);
                    this.rightVerts[this.currentSegment][i] = (short)(this.trackPoints[this.sideOffset + base + i] * this.scale);
                    this.rightVerts[this.currentSegment][i + 1] = (short)(this.trackPoints[this.sideOffset + base + i + 1] * this.scale);
                    this.rightVerts[this.currentSegment][i + 2] = (short)(this.trackPoints[this.sideOffset + base + i + 2] * this.scale);
                }
            }
            // Where an edge crosses the next one in the x/z plane, fold the next edge's start onto this one
            for (int i = 0; i < this.stripLength; i += 6) {
                // Runs only when this pair's and the next pair's edge-left points share a height.
                // It then solves the two x/z lines by Cramer's rule; e.g. A(0,0) to B(10,10) and
                // C(0,10) to D(10,0) give det -200 and hit (5,5). That lies strictly inside both
                // segments, so the next outer point is set to this one.
                if (this.leftVerts[this.currentSegment][i + 4] == this.leftVerts[this.currentSegment][i + 10]) {
                    final float ax = this.leftVerts[this.currentSegment][i];
                    final float az = this.leftVerts[this.currentSegment][i + 2];
                    final float bx = this.leftVerts[this.currentSegment][i + 3];
                    final float bz = this.leftVerts[this.currentSegment][i + 5];
                    final float edgeDz = bz - az;
                    final float cx = this.leftVerts[this.currentSegment][i + 6];
                    final float cz = this.leftVerts[this.currentSegment][i + 8];
                    final float dx = this.leftVerts[this.currentSegment][i + 9];
                    final float nextDx = cx - dx;
                    final float dz = this.leftVerts[this.currentSegment][i + 11];
                    final float nextDz = dz - cz;
                    final float edgeDx = ax - bx;
                    // Each line is written as dz * x + dx * z = C; det is zero for parallel lines,
                    // which are skipped, so the division below never divides by zero.
                    final float det = edgeDz * nextDx - nextDz * edgeDx;
                    final float edgeC = edgeDz * ax + edgeDx * az;
                    final float nextC = nextDz * cx + nextDx * cz;
                    if (det != 0.0f) {
                        final float hitX = (nextDx * edgeC - edgeDx * nextC) / det;
                        final float hitZ = (edgeDz * nextC - nextDz * edgeC) / det;
                        // The bounds are strict, so a hit on an end point, or on a segment whose x
                        // or z is the same at both ends, does not count.
                        if (hitX > Math.min(ax, bx) && hitX < Math.max(ax, bx) && hitX > Math.min(cx, dx) && hitX < Math.max(cx, dx) && hitZ > Math.min(az, bz) && hitZ < Math.max(az, bz) && hitZ > Math.min(cz, dz) && hitZ < Math.max(cz, dz)) {
                            this.leftVerts[this.currentSegment][i + 6] = this.leftVerts[this.currentSegment][i];
                            this.leftVerts[this.currentSegment][i + 7] = this.leftVerts[this.currentSegment][i + 1];
                            this.leftVerts[this.currentSegment][i + 8] = this.leftVerts[this.currentSegment][i + 2];
                        }
                    }
                }
                // Same test for the right side, gated on equal edge-right heights. Here the first
                // point of each pair is the edge point, so a crossing moves the next pair's
                // edge-right point onto this one.
                if (this.rightVerts[this.currentSegment][i + 1] == this.rightVerts[this.currentSegment][i + 7]) {
                    final float ax = this.rightVerts[this.currentSegment][i];
                    final float az = this.rightVerts[this.currentSegment][i + 2];
                    final float bx = this.rightVerts[this.currentSegment][i + 3];
                    final float bz = this.rightVerts[this.currentSegment][i + 5];
                    final float edgeDx = ax - bx;
                    final float cx = this.rightVerts[this.currentSegment][i + 6];
                    final float cz = this.rightVerts[this.currentSegment][i + 8];
                    final float dx = this.rightVerts[this.currentSegment][i + 9];
                    final float dz = this.rightVerts[this.currentSegment][i + 11];
                    final float nextDz = dz - cz;
                    final float nextDx = cx - dx;
                    final float edgeDz = bz - az;
                    final float det = edgeDz * nextDx - nextDz * edgeDx;
                    final float edgeC = edgeDz * ax + edgeDx * az;
                    final float nextC = nextDz * cx + nextDx * cz;
                    if (det != 0.0f) {
                        final float hitZ = (edgeDz * nextC - nextDz * edgeC) / det;
                        final float hitX = (nextDx * edgeC - edgeDx * nextC) / det;
                        if (hitX > Math.min(ax, bx) && hitX < Math.max(ax, bx) && hitX > Math.min(cx, dx) && hitX < Math.max(cx, dx) && hitZ > Math.min(az, bz) && hitZ < Math.max(az, bz) && hitZ > Math.min(cz, dz) && hitZ < Math.max(cz, dz)) {
                            this.rightVerts[this.currentSegment][i + 6] = this.rightVerts[this.currentSegment][i];
                            this.rightVerts[this.currentSegment][i + 7] = this.rightVerts[this.currentSegment][i + 1];
                            this.rightVerts[this.currentSegment][i + 8] = this.rightVerts[this.currentSegment][i + 2];
                        }
                    }
                }
            }
            int i;
            // stripLength is a multiple of 6 (segmentVertexCount is made even in load), so this
            // steps whole pairs and leaves i equal to stripLength for the tail copy below.
            for (i = 0; i < this.stripLength; i += 6) {
                this.leftWallVerts[this.currentSegment][i] = this.leftVerts[this.currentSegment][i];
                this.leftWallVerts[this.currentSegment][i + 1] = (short)(this.leftVerts[this.currentSegment][i + 1] + this.wallHeight);
                this.leftWallVerts[this.currentSegment][i + 2] = this.leftVerts[this.currentSegment][i + 2];
                this.leftWallVerts[this.currentSegment][i + 3] = this.leftVerts[this.currentSegment][i];
                this.leftWallVerts[this.currentSegment][i + 4] = this.leftVerts[this.currentSegment][i + 1];
                this.leftWallVerts[this.currentSegment][i + 5] = this.leftVerts[this.currentSegment][i + 2];
                this.rightWallVerts[this.currentSegment][i] = this.rightVerts[this.currentSegment][i + 3];
                this.rightWallVerts[this.currentSegment][i + 1] = this.rightVerts[this.currentSegment][i + 4];
                this.rightWallVerts[this.currentSegment][i + 2] = this.rightVerts[this.currentSegment][i + 5];
                this.rightWallVerts[this.currentSegment][i + 3] = this.rightVerts[this.currentSegment][i + 3];
                this.rightWallVerts[this.currentSegment][i + 4] = (short)(this.rightVerts[this.currentSegment][i + 4] + this.wallHeight);
                this.rightWallVerts[this.currentSegment][i + 5] = this.rightVerts[this.currentSegment][i + 5];
                // The road strip runs from outer left to outer right, so it spans the shoulders as
                // well, and it picks up any points the crossing pass moved.
                this.roadVerts[this.currentSegment][i] = this.leftVerts[this.currentSegment][i];
                this.roadVerts[this.currentSegment][i + 1] = this.leftVerts[this.currentSegment][i + 1];
                this.roadVerts[this.currentSegment][i + 2] = this.leftVerts[this.currentSegment][i + 2];
                this.roadVerts[this.currentSegment][i + 3] = this.rightVerts[this.currentSegment][i + 3];
                this.roadVerts[this.currentSegment][i + 4] = this.rightVerts[this.currentSegment][i + 4];
                this.roadVerts[this.currentSegment][i + 5] = this.rightVerts[this.currentSegment][i + 5];
            }
            // Rebuilds the road's extra pair from the side arrays, so on the last segment it
            // equals segment 0's first pair and closes the loop.
            this.roadVerts[this.currentSegment][i] = this.leftVerts[this.currentSegment][i];
            this.roadVerts[this.currentSegment][i + 1] = this.leftVerts[this.currentSegment][i + 1];
            this.roadVerts[this.currentSegment][i + 2] = this.leftVerts[this.currentSegment][i + 2];
            this.roadVerts[this.currentSegment][i + 3] = this.rightVerts[this.currentSegment][i + 3];
            this.roadVerts[this.currentSegment][i + 4] = this.rightVerts[this.currentSegment][i + 4];
            this.roadVerts[this.currentSegment][i + 5] = this.rightVerts[this.currentSegment][i + 5];
            final VertexBuffer roadBuffer = new VertexBuffer();
            // segmentVertexCount + 2 vertices of three 2-byte components; the short array must
            // hold at least that many times three entries.
            final VertexArray roadPositions = new VertexArray(this.segmentVertexCount + 2, 3, 2);
            roadPositions.set(0, this.segmentVertexCount + 2, this.roadVerts[this.currentSegment]);
            roadBuffer.setPositions(roadPositions, this.positionScale, this.bias);
            final short[] roadTex = new short[(this.segmentVertexCount + 2) * 2];
            final short[] leftWallTex = new short[(this.segmentVertexCount + 2) * 2];
            final short[] rightWallTex = new short[(this.segmentVertexCount + 2) * 2];
            // Wraps texOffset once per segment so it stays within short range, e.g. 45 becomes 14.
            // Within a segment it keeps growing.
            if (this.texOffset > 31) {
                this.texOffset %= 31;
            }
            // Each (left, right) pair gets u columns 0 to 16 for the left wall, 16 to 80 for the
            // road and 80 to 96 for the right wall, all at the current v. The final extra pair
            // gets coordinates but no advance.
            for (int v = 0; v < this.segmentVertexCount + 2; v += 2) {
                leftWallTex[v * 2] = 0;
                leftWallTex[v * 2 + 1] = this.texOffset;
                leftWallTex[v * 2 + 2] = 16;
                leftWallTex[v * 2 + 3] = this.texOffset;
                roadTex[v * 2] = 16;
                roadTex[v * 2 + 1] = this.texOffset;
                roadTex[v * 2 + 2] = 80;
                roadTex[v * 2 + 3] = this.texOffset;
                rightWallTex[v * 2] = 80;
                rightWallTex[v * 2 + 1] = this.texOffset;
                rightWallTex[v * 2 + 2] = 96;
                rightWallTex[v * 2 + 3] = this.texOffset;
                if (v > this.segmentVertexCount - 1) {
                    break;
                }
                // p0/p1 are this pair and p2/p3 the next one. v grows by the summed length of both
                // side steps divided by 10 and truncated, e.g. steps of 60 and 40 short units add
                // 10. The units are scaled short units, so the advance depends on scale.
                final Vec3 p0 = new Vec3(this.roadVerts[this.currentSegment][v * 3], this.roadVerts[this.currentSegment][v * 3 + 1], this.roadVerts[this.currentSegment][v * 3 + 2]);
                final Vec3 p1 = new Vec3(this.roadVerts[this.currentSegment][v * 3 + 3], this.roadVerts[this.currentSegment][v * 3 + 4], this.roadVerts[this.currentSegment][v * 3 + 5]);
                final Vec3 p2 = new Vec3(this.roadVerts[this.currentSegment][v * 3 + 6], this.roadVerts[this.currentSegment][v * 3 + 7], this.roadVerts[this.currentSegment][v * 3 + 8]);
                final Vec3 p3 = new Vec3(this.roadVerts[this.currentSegment][v * 3 + 9], this.roadVerts[this.currentSegment][v * 3 + 10], this.roadVerts[this.currentSegment][v * 3 + 11]);
                final Vec3 diff0 = new Vec3();
                final Vec3 diff1 = new Vec3();
                Vec3.difference(diff0, p2, p0);
                Vec3.difference(diff1, p3, p1);
                // Advance the texture coordinate by the travelled distance
                this.texOffset = (short)((short)((diff0.length() + diff1.length()) / 10.0f) + this.texOffset);
            }
            // The 1/127 scale maps u columns 0..96 to 0..96/127 of the texture, and v likewise.
            final VertexArray roadTexCoords = new VertexArray(this.segmentVertexCount + 2, 2, 2);
            roadTexCoords.set(0, this.segmentVertexCount + 2, roadTex);
            roadBuffer.setTexCoords(0, roadTexCoords, 0.007874016f, null);
            // One strip over every vertex in order; the same index list is used for the road and
            // both walls, which share vertex counts.
            final int[] indices = new int[this.segmentVertexCount + 2];
            for (int k = 0; k < indices.length; ++k) {
                indices[k] = k;
            }
            this.roadMeshes[this.currentSegment] = new Mesh(roadBuffer, new TriangleStripArray(indices, new int[] { this.segmentVertexCount + 2 }), this.trackAppearance);
            final VertexBuffer leftWallBuffer = new VertexBuffer();
            final VertexArray leftWallPositions = new VertexArray(this.segmentVertexCount + 2, 3, 2);
            leftWallPositions.set(0, this.segmentVertexCount + 2, this.leftWallVerts[this.currentSegment]);
            leftWallBuffer.setPositions(leftWallPositions, this.positionScale, this.bias);
            final VertexArray leftWallTexCoords = new VertexArray(this.segmentVertexCount + 2, 2, 2);
            leftWallTexCoords.set(0, this.segmentVertexCount + 2, leftWallTex);
            leftWallBuffer.setTexCoords(0, leftWallTexCoords, 0.007874016f, null);
            this.leftWallMeshes[this.currentSegment] = new Mesh(leftWallBuffer, new TriangleStripArray(indices, new int[] { this.segmentVertexCount + 2 }), this.trackAppearance);
            final VertexBuffer rightWallBuffer = new VertexBuffer();
            final VertexArray rightWallPositions = new VertexArray(this.segmentVertexCount + 2, 3, 2);
            rightWallPositions.set(0, this.segmentVertexCount + 2, this.rightWallVerts[this.currentSegment]);
            rightWallBuffer.setPositions(rightWallPositions, this.positionScale, this.bias);
            final VertexArray rightWallTexCoords = new VertexArray(this.segmentVertexCount + 2, 2, 2);
            rightWallTexCoords.set(0, this.segmentVertexCount + 2, rightWallTex);
            rightWallBuffer.setTexCoords(0, rightWallTexCoords, 0.007874016f, null);
            this.rightWallMeshes[this.currentSegment] = new Mesh(rightWallBuffer, new TriangleStripArray(indices, new int[] { this.segmentVertexCount + 2 }), this.trackAppearance);
            // One group per segment, so segments can be reached by index once built.
            this.segmentGroups[this.currentSegment] = new Group();
            this.segmentGroups[this.currentSegment].addChild(this.roadMeshes[this.currentSegment]);
            this.segmentGroups[this.currentSegment].addChild(this.leftWallMeshes[this.currentSegment]);
            this.segmentGroups[this.currentSegment].addChild(this.rightWallMeshes[this.currentSegment]);
            this.trackGroup.addChild(this.segmentGroups[this.currentSegment]);
            // Built once, with segment 0: a quad between the first edge pair, 1 world unit above
            // it, extended 5 units along the direction from the first left edge point to the next.
            if (this.currentSegment == 0) {
                // Quad across the track at its first point
                final Vec3 second = new Vec3(this.trackPoints[6], this.trackPoints[7], this.trackPoints[8]);
                final Vec3 first = new Vec3(this.trackPoints[0], this.trackPoints[1], this.trackPoints[2]);
                final Vec3 dir = new Vec3();
                Vec3.difference(dir, second, first);
                dir.normalize();
                dir.scale(5.0f);
                // trackPoints are already shifted here, so the same scale and bias as the road
                // bring the quad back into world space.
                final short[] startLine = { (short)(this.trackPoints[0] * this.scale), (short)((this.trackPoints[1] + 1.0f) * this.scale), (short)(this.trackPoints[2] * this.scale), (short)(this.trackPoints[3] * this.scale), (short)((this.trackPoints[4] + 1.0f) * this.scale), (short)(this.trackPoints[5] * this.scale), (short)((this.trackPoints[0] + dir.x) * this.scale), (short)((this.trackPoints[1] + dir.y + 1.0f) * this.scale), (short)((this.trackPoints[2] + dir.z) * this.scale), (short)((this.trackPoints[3] + dir.x) * this.scale), (short)((this.trackPoints[4] + dir.y + 1.0f) * this.scale), (short)((this.trackPoints[5] + dir.z) * this.scale) };
                final VertexArray startLinePositions = new VertexArray(4, 3, 2);
                startLinePositions.set(0, 4, startLine);
                final VertexBuffer startLineBuffer = new VertexBuffer();
                // Clears texture coordinate unit 0, so this quad is drawn untextured.
                startLineBuffer.setTexCoords(0, null, this.positionScale, this.bias);
                startLineBuffer.setPositions(startLinePositions, this.positionScale, this.bias);
                final TriangleStripArray strip = new TriangleStripArray(0, new int[] { 4 });
                final Appearance appearance = new Appearance();
                final CompositingMode mode = new CompositingMode();
                // A negative depth offset pulls the quad towards the viewer in the depth test, so
                // it does not flicker against the road underneath.
                mode.setDepthOffset(-10.0f, -10.0f);
                appearance.setCompositingMode(mode);
                final Mesh mesh = new Mesh(startLineBuffer, strip, appearance);
                this.trackGroup.addChild(mesh);
            }
            // Advancing last means an exception part-way through a segment leaves it to be built
            // again on the next call.
            ++this.currentSegment;
        }
    }
    
    /**
     * Detaches trackGroup from SceneRenderer.world only if it exists, then drops the meshes,
     * props, map and splines. getGroup returns null afterwards; the segment vertex arrays and
     * counters are kept.
     */
    public final void release() {
        if (this.trackGroup != null) {
            ((Group)SceneRenderer.world).removeChild(this.trackGroup);
            this.trackGroup = null;
        }
        this.segmentGroups = null;
        this.roadMeshes = null;
        this.leftWallMeshes = null;
        this.rightWallMeshes = null;
        this.edgePoints = null;
        this.mapMesh = null;
        this.propGroup = null;
        for (int i = 0; i < 2; ++i) {
            this.splines[i] = null;
        }
    }
    
    /**
     * Reads (position, speed) float pairs until end of stream. Java evaluates the array index
     * before the right-hand side, so the first float of a pair is the index and the second the
     * speed. The cast comes before the multiply: 3.7 becomes 3, then sample 30.
     * splines[splineIndex] must already exist; any other exception, such as an index past the end,
     * returns false.
     */
    private boolean loadSpeeds(final int splineIndex, final long speedsId) {
        try {
            final ObjectList speedsModel = BaseScreen.resources.getData(speedsId);
            final DataInputStream speedsStream = new DataInputStream(new ByteArrayInputStream(speedsModel.data, speedsModel.size, speedsModel.growth));
            // Running out of data even in the middle of a pair just ends the loop, and the method
            // still returns true.
            while (true) {
                try {
                    this.splines[splineIndex][(int)speedsStream.readFloat() * 10].speed = speedsStream.readFloat() * 0.447f;
                }
                catch (EOFException ex) {
                    speedsStream.close();
                    break;
                }
            }
            return true;
        }
        catch (Exception ex2) {
            return false;
        }
    }
    
    /**
     * Reads xyz float control points and stores ten Catmull-Rom samples per span in
     * splines[splineIndex]. Fewer than three points fail on the index 2 lookup and return false,
     * as do missing or short data.
     */
    private boolean loadSplines(final int splineIndex, final long splineId) {
        try {
            final ObjectList splineModel = BaseScreen.resources.getData(splineId);
            final DataInputStream splineStream = new DataInputStream(new ByteArrayInputStream(splineModel.data, splineModel.size, splineModel.growth));
            // Each control point is three 4-byte floats, so 120 bytes give 10 points; leftover
            // bytes are ignored.
            final Vec3[] controls = new Vec3[splineModel.growth / 12];
            for (int i = 0; i < controls.length; ++i) {
                controls[i] = new Vec3(splineStream.readFloat(), splineStream.readFloat(), splineStream.readFloat());
            }
            int controlCount = 0;
            // When the last point repeats the first, the loop is already closed, so one span fewer
            // is sampled, e.g. 11 points give 100 samples instead of 110.
            if (controls[0].x != controls[controls.length - 1].x || controls[0].y != controls[controls.length - 1].y || controls[0].z != controls[controls.length - 1].z) {
                controlCount = controls.length;
            }
            else {
                controlCount = controls.length - 1;
            }
            int p1 = 0;
            int p2 = 1;
            int p3 = 2;
            // p0 starts at the last point, so the first span runs from point 0 to point 1 with the
            // last point as its lead-in; all four indices wrap around controls.length.
            int p0 = controls.length - 1;
            float t = 0.0f;
            this.splines[splineIndex] = new Vec3[controlCount * 10];
            for (int i = 0; i < this.splines[splineIndex].length; ++i) {
                this.splines[splineIndex][i] = new Vec3(catmullRom(controls[p0], controls[p1], controls[p2], controls[p3], t), false);
                // t takes the values 0, 0.1, ..., 0.9 and restarts at 0 after ten steps, which
                // matches the array size of ten samples per span.
                t += 0.1f;
                if (t >= 1.0f) {
                    t = 0.0f;
                    if (p0 != controls.length - 1) {
                        ++p0;
                    }
                    else {
                        p0 = 0;
                    }
                    p1 = p0 + 1;
                    if (p1 == controls.length) {
                        p1 = 0;
                    }
                    p2 = p1 + 1;
                    if (p2 == controls.length) {
                        p2 = 0;
                    }
                    p3 = p2 + 1;
                    if (p3 == controls.length) {
                        p3 = 0;
                    }
                }
            }
            splineStream.close();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Loads one stage from its resource keys and prepares everything buildSegments needs, without
     * building any mesh. Indices used: 6 appearance, 3 and 4 splines, 1 props, 7 and 8 speeds, 0
     * track. Returns the segment count, or -1 if a spline, the props or a speed table fails, with
     * trackGroup already created.
     */
    public final int load(final long[] stageIds) {
        this.trackGroup = new Group();
        // With option value 2 the track texture's filtering is changed as well; either way the
        // appearance comes from stageIds[6].
        if (SceneRenderer.options[2] == 2) {
            this.trackAppearance = BaseScreen.resources.getAppearance(stageIds[6]);
            this.trackAppearance.getTexture(0).setFiltering(208, 209);
        }
        else {
            this.trackAppearance = BaseScreen.resources.getAppearance(stageIds[6]);
        }
        // The splines must load before the speeds, which write into their samples.
        if (this.loadSplines(0, stageIds[3]) && this.loadSplines(1, stageIds[4])) {
            final long propsId = stageIds[1];
            boolean propsLoaded;
            try {
                final ObjectList propsModel = BaseScreen.resources.getData(propsId);
                final DataInputStream propsStream = new DataInputStream(new ByteArrayInputStream(propsModel.data, propsModel.size, propsModel.growth));
                // Each prop: model index, position and three rotations, all as floats
                final int propCount = propsModel.growth / 4 / 7;
                this.propGroup = new Group();
                for (int i = 0; i < propCount; ++i) {
                    // The file's model number starts at 1; the stored index starts at 0 and
                    // indexes modelIds and specialFlags.
                    final int modelIndex = (int)propsStream.readFloat() - 1;
                    final Group group = new Group();
                    group.setUserID(modelIndex);
                    // The rotations are applied after the translation, in x, y, z order.
                    group.translate(propsStream.readFloat(), propsStream.readFloat(), propsStream.readFloat());
                    group.postRotate(propsStream.readFloat(), 1.0f, 0.0f, 0.0f);
                    group.postRotate(propsStream.readFloat(), 0.0f, 1.0f, 0.0f);
                    group.postRotate(propsStream.readFloat(), 0.0f, 0.0f, 1.0f);
                    this.propGroup.addChild(group);
                }
                propsStream.close();
                propsLoaded = true;
            }
            catch (Exception ex) {
                propsLoaded = false;
            }
            if (propsLoaded && this.loadSpeeds(0, stageIds[7]) && this.loadSpeeds(1, stageIds[8])) {
                this.segmentCount = -1;
                final long trackId = stageIds[0];
                float[] points;
                try {
                    final ObjectList trackModel = BaseScreen.resources.getData(trackId);
                    final DataInputStream trackStream = new DataInputStream(new ByteArrayInputStream(trackModel.data, trackModel.size, trackModel.growth));
                    // Same sampling as loadSplines, except that no repeated closing point is
                    // checked for: sampleCount is always ten per control point.
                    final int controlCount = trackModel.growth / 12;
                    final Vec3[] controls = new Vec3[controlCount];
                    for (int i = 0; i < controlCount; ++i) {
                        controls[i] = new Vec3(trackStream.readFloat(), trackStream.readFloat(), trackStream.readFloat());
                    }
                    int p1 = 0;
                    final int sampleCount = controlCount * 10;
                    final Vec3[] samples = new Vec3[sampleCount];
                    int p2 = 1;
                    int p0 = controls.length - 1;
                    float t = 0.0f;
                    int p3 = 2;
                    for (int i = 0; i < sampleCount; ++i) {
                        samples[i] = catmullRom(controls[p0], controls[p1], controls[p2], controls[p3], t);
                        t += 0.1f;
                        if (t >= 1.0f) {
                            t = 0.0f;
                            if (p0 == controls.length - 1) {
                                p0 = 0;
                            }
                            else {
                                ++p0;
                            }
                            p1 = p0 + 1;
                            if (p1 == controls.length) {
                                p1 = 0;
                            }
                            p2 = p1 + 1;
                            if (p2 == controls.length) {
                                p2 = 0;
                            }
                            p3 = p2 + 1;
                            if (p3 == controls.length) {
                                p3 = 0;
                            }
                        }
                    }
                    // Two edge points per sample, 75 units to each side of the centre line
                    final Vec3[] edges = new Vec3[sampleCount * 2];
                    // Starts with the last sample as the previous point, so the first edge pair
                    // sits at the closing join and the track wraps.
                    Vec3 current = samples[sampleCount - 1];
                    for (int i = 0; i < sampleCount; ++i) {
                        final Vec3 previous = current;
                        float halfWidth = 75.0f;
                        current = samples[i];
                        final Vec3 delta = new Vec3();
                        Vec3.difference(delta, current, previous);
                        // The argument -dx/dz is the slope at right angles to the step in x/z. The
                        // maths is in floats, so a zero dx or dz gives an infinite or zero value
                        // instead of an exception.
                        final double angle = Car.atan(-1.0 / (delta.z / delta.x));
                        // Flipping the half width when the step has negative z keeps the first
                        // point of each pair on the same side relative to the direction of travel.
                        if (delta.z < 0.0f) {
                            halfWidth = -75.0f;
                        }
                        // Both points sit at previous, 75 units to each side, so edge pair i
                        // belongs to sample i - 1.
                        edges[i * 2] = new Vec3(halfWidth * (float)Math.cos(angle) + previous.x, previous.y, halfWidth * (float)Math.sin(angle) + previous.z);
                        edges[i * 2 + 1] = new Vec3(-halfWidth * (float)Math.cos(angle) + previous.x, previous.y, -halfWidth * (float)Math.sin(angle) + previous.z);
                    }
                    // The second half is filled with the side points later
                    points = new float[edges.length * 6];
                    // Only the first half is filled here; the second half is filled with outer
                    // points after this try block.
                    for (int i = 0; i < edges.length; ++i) {
                        points[i * 3] = edges[i].x;
                        points[i * 3 + 1] = edges[i].y;
                        points[i * 3 + 2] = edges[i].z;
                    }
                    trackStream.close();
                    // Start data uses the unshifted samples; the centerAndScale shift below
                    // applies only to trackPoints.
                    this.trackDirection = new Vec3();
                    Vec3.difference(this.trackDirection, samples[0], samples[samples.length - 1]);
                    this.trackDirection.normalize();
                    final Vec3 startOffset = new Vec3(this.trackDirection);
                    startOffset.scale(50.0f);
                    this.startHeading = -((float)Math.toDegrees(Car.atan2(this.trackDirection.z, this.trackDirection.x)) - 90.0f);
                    this.playerStartPos = new Vec3(samples[samples.length - 1]);
                    Vec3.difference(this.playerStartPos, this.playerStartPos, startOffset);
                    this.sideDirection = new Vec3();
                    Vec3.crossProduct(this.sideDirection, this.trackDirection, new Vec3(0.0f, 1.0f, 0.0f));
                }
                catch (Exception ex) {
                    points = null;
                    new StringBuffer().append("error loading track ").append(trackId).toString();
                }
                this.trackPoints = points;
                // Four points per sample over 122-point segments, e.g. 40 controls give 400
                // samples, 4800 floats, 1600 points, 13 segments, sideOffset 2400, and 800 / 13 =
                // 61 vertices per segment.
                this.segmentCount = this.trackPoints.length / 3 / 122;
                this.sideOffset = this.trackPoints.length / 2;
                this.segmentVertexCount = this.sideOffset / 3 / this.segmentCount;
                // Each outer point extends its edge point outwards by half the edge gap; e.g. left
                // (0,0,0) and right (150,0,0) give outer left (-75,0,0) and outer right (225,0,0).
                for (int i = this.sideOffset; i < this.trackPoints.length; i += 6) {
                    final Vec3 left = new Vec3(this.trackPoints[i - this.sideOffset], this.trackPoints[i - this.sideOffset + 1], this.trackPoints[i - this.sideOffset + 2]);
                    final Vec3 right = new Vec3(this.trackPoints[i - this.sideOffset + 3], this.trackPoints[i - this.sideOffset + 4], this.trackPoints[i - this.sideOffset + 5]);
                    final Vec3 halfSpan = new Vec3();
                    final Vec3 outerLeft = new Vec3();
                    final Vec3 outerRight = new Vec3();
                    Vec3.difference(halfSpan, left, right);
                    halfSpan.scale(0.5f);
                    Vec3.sum(outerLeft, left, halfSpan);
                    this.trackPoints[i] = outerLeft.x;
                    this.trackPoints[i + 1] = outerLeft.y;
                    this.trackPoints[i + 2] = outerLeft.z;
                    Vec3.difference(halfSpan, right, left);
                    halfSpan.scale(0.5f);
                    Vec3.sum(outerRight, right, halfSpan);
                    this.trackPoints[i + 3] = outerRight.x;
                    this.trackPoints[i + 4] = outerRight.y;
                    this.trackPoints[i + 5] = outerRight.z;
                }
                final float[] trackData = this.trackPoints;
                final Vector positions = new Vector();
                int closed = 0;
                // Starts at the outer half, with the first two pairs lifted 5 units in y.
                Vec3 left0 = new Vec3(trackData[trackData.length / 2], trackData[trackData.length / 2 + 1] + 5.0f, trackData[trackData.length / 2 + 2]);
                Vec3 right0 = new Vec3(trackData[trackData.length / 2 + 3], trackData[trackData.length / 2 + 4] + 5.0f, trackData[trackData.length / 2 + 5]);
                Vec3 left1 = new Vec3(trackData[trackData.length / 2 + 6], trackData[trackData.length / 2 + 7] + 5.0f, trackData[trackData.length / 2 + 8]);
                Vec3 right1 = new Vec3(trackData[trackData.length / 2 + 9], trackData[trackData.length / 2 + 10] + 5.0f, trackData[trackData.length / 2 + 11]);
                // Each pass appends the current two pairs and then advances two pairs, i.e. 12
                // floats.
                for (int i = trackData.length / 2 + 12; i < trackData.length; i += 6 << 1) {
                    final Vec3 left2 = new Vec3(trackData[i], trackData[i + 1] + 5.0f, trackData[i + 2]);
                    new Vec3(trackData[i + 3], trackData[i + 4] + 5.0f, trackData[i + 5]);
                    final Vec3 segmentDir = new Vec3();
                    Vec3.difference(segmentDir, left1, left0);
                    final Vec3 nextDir = new Vec3();
                    Vec3.difference(nextDir, left2, left1);
                    segmentDir.normalize();
                    nextDir.normalize();
                    Math.toDegrees(Car.acos(Vec3.dot(segmentDir, nextDir)));
                    positions.addElement(left0);
                    positions.addElement(right0);
                    positions.addElement(left1);
                    positions.addElement(right1);
                    left0 = new Vec3(trackData[i], trackData[i + 1] + 5.0f, trackData[i + 2]);
                    right0 = new Vec3(trackData[i + 3], trackData[i + 4] + 5.0f, trackData[i + 5]);
                    if (i + 6 < trackData.length) {
                        left1 = new Vec3(trackData[i + 6], trackData[i + 7] + 5.0f, trackData[i + 8]);
                        right1 = new Vec3(trackData[i + 9], trackData[i + 10] + 5.0f, trackData[i + 11]);
                    }
                    else {
                        closed = 1;
                        positions.addElement(left0);
                        positions.addElement(right0);
                        positions.addElement(positions.elementAt(0));
                        positions.addElement(positions.elementAt(1));
                    }
                }
                // When the data ran out without setting closed, the first pair is appended again
                // so the list ends where it began.
                if (closed == 0) {
                    final Vec3 firstLeft = (Vec3)positions.elementAt(0);
                    final Vec3 firstRight = (Vec3)positions.elementAt(1);
                    positions.addElement(firstLeft);
                    positions.addElement(firstRight);
                }
                this.edgePoints = new Vec3[positions.size()];
                positions.copyInto(this.edgePoints);
                // The map works on unshifted points: x/1000 becomes map x and -z/1000 map y, with
                // map z set to 0, giving a flat top-down outline.
                if (SceneRenderer.options[2] > 0) {
                    final float[] worldPoints = this.trackPoints;
                    final int pointCount = worldPoints.length / 3;
                    final float[] mapPoints = new float[pointCount * 3];
                    for (int j = 0; j < pointCount * 3; j += 3) {
                        mapPoints[j] = worldPoints[j] / 1000.0f;
                        mapPoints[j + 2] = 0.0f;
                        mapPoints[j + 1] = -(worldPoints[j + 2] / 1000.0f);
                    }
                    final float[] mapBias = new float[3];
                    // The map gets its own scale and bias from its own bounds, separate from the
                    // track's.
                    final float mapScale = centerAndScale(mapPoints, mapBias);
                    final float mapPositionScale = 1.0f / mapScale;
                    final short[] mapVerts = new short[pointCount * 3];
                    for (int k = 0; k < pointCount * 3; ++k) {
                        mapVerts[k] = (short)(mapPoints[k] * mapScale);
                    }
                    final VertexBuffer mapBuffer = new VertexBuffer();
                    final VertexArray mapPositions = new VertexArray(pointCount, 3, 2);
                    mapPositions.set(0, pointCount, mapVerts);
                    mapBuffer.setPositions(mapPositions, mapPositionScale, mapBias);
                    final int[] mapIndices = new int[pointCount];
                    for (int l = 0; l < pointCount; ++l) {
                        mapIndices[l] = l;
                    }
                    // A single strip in storage order over every point, drawn with a default
                    // appearance.
                    this.mapMesh = new Mesh(mapBuffer, new TriangleStripArray(mapIndices, new int[] { pointCount }), new Appearance());
                }
                this.bias = new float[3];
                // Shifts trackPoints in place; from here on buildSegments scales the shifted
                // values, and bias restores the shift when rendering.
                this.scale = centerAndScale(this.trackPoints, this.bias);
                this.positionScale = 1.0f / this.scale;
                // Forces an even count so segments hold whole (left, right) pairs; e.g. 61 becomes
                // 60.
                if (this.segmentVertexCount % 2 > 0) {
                    --this.segmentVertexCount;
                }
                this.stripLength = this.segmentVertexCount * 3;
                // The last segment takes the remainder: with 60 vertices, 13 segments and
                // sideOffset 2400, lastStripLength = 180 + (2400 - 2340) = 240, i.e. 80 vertices.
                this.lastStripLength = this.stripLength + (this.sideOffset - this.stripLength * this.segmentCount);
                this.lastSegmentVertexCount = this.lastStripLength / 3;
                this.roadVerts = new short[this.segmentCount][];
                this.leftVerts = new short[this.segmentCount][];
                this.rightVerts = new short[this.segmentCount][];
                this.leftWallVerts = new short[this.segmentCount][];
                this.rightWallVerts = new short[this.segmentCount][];
                this.segmentGroups = new Group[this.segmentCount];
                this.roadMeshes = new Mesh[this.segmentCount];
                this.leftWallMeshes = new Mesh[this.segmentCount];
                this.rightWallMeshes = new Mesh[this.segmentCount];
                // The cast truncates; e.g. scale 32.766 gives 655.32 and so 655.
                this.wallHeight = (short)(20.0f * this.scale);
                this.texOffset = 0;
                this.currentSegment = 0;
                // Set last, so getGroup reports a track only after everything above has succeeded.
                this.loadedId = stageIds[0];
                return this.segmentCount;
            }
        }
        return -1;
    }
    
    /**
     * Finds each axis's extent, subtracts half of it from every coordinate in place, stores those
     * halves in offset for the render bias, and returns 16383 divided by the largest absolute
     * bound. With x in [-500, 300] and smaller y and z, x shifts by 400 and the result is 16383 /
     * 500 = 32.766.
     */
    private static float centerAndScale(final float[] points, final float[] offset) {
        float maxY = -1000.0f;
        float minZ = 1000.0f;
        float maxZ = -1000.0f;
        float minY = 1000.0f;
        float minX = 1000.0f;
        float maxX = -1000.0f;
        // The starting bounds of ±1000 are beaten by the first real value; because of else-if, a
        // value that lowers a minimum is not checked against the maximum in the same step.
        for (int i = 0; i < points.length; i += 3) {
            if (points[i] < minX) {
                minX = points[i];
            }
            else if (points[i] > maxX) {
                maxX = points[i];
            }
            if (points[i + 1] < minY) {
                minY = points[i + 1];
            }
            else if (points[i + 1] > maxY) {
                maxY = points[i + 1];
            }
            if (points[i + 2] < minZ) {
                minZ = points[i + 2];
            }
            else if (points[i + 2] > maxZ) {
                maxZ = points[i + 2];
            }
        }
        final float offsetX = (maxX - minX) / 2.0f;
        final float offsetY = (maxY - minY) / 2.0f;
        final float offsetZ = (maxZ - minZ) / 2.0f;
        for (int j = 0; j < points.length; j += 3) {
            points[j] -= offsetX;
            points[j + 1] -= offsetY;
            points[j + 2] -= offsetZ;
        }
        offset[0] = offsetX;
        offset[1] = offsetY;
        offset[2] = offsetZ;
        // The largest absolute bound is taken from the bounds measured before the shift, per axis
        // and then across axes.
        if (-minX > maxX) {
            maxX = -minX;
        }
        if (-minY > maxY) {
            maxY = -minY;
        }
        if (-minZ > maxZ) {
            maxZ = -minZ;
        }
        if (!(maxY > maxX)) {
            maxY = maxX;
        }
        if (maxZ > maxY) {
            maxY = maxZ;
        }
        return 16383.0f / maxY;
    }
    
    public CarModel() {
        new Vec3();
    }
    
    // Catmull-Rom interpolation between p1 and p2 at t in [0, 1]
    public static final Vec3 catmullRom(final Vec3 point0, final Vec3 point1, final Vec3 point2, final Vec3 point3, final float t) {
        final Vec3 result = new Vec3();
        final Vec3 p0 = new Vec3(point0.x, point0.y, point0.z);
        final Vec3 p1 = new Vec3(point1.x, point1.y, point1.z);
        final Vec3 p2 = new Vec3(point2.x, point2.y, point2.z);
        final Vec3 p3 = new Vec3(point3.x, point3.y, point3.z);
        // Hermite form: the tangents are half the chords p0 to p2 and p1 to p3, and the weights
        // are the cubic basis in t. At t = 0.5 with values 0, 0, 10, 10 the weights are 0.5, 0.5,
        // 0.125 and -0.125, giving 5. t = 0 returns p1 and t = 1 returns p2.
        final Vec3 tangent1 = new Vec3(0.5f * (p2.x - p0.x), 0.5f * (p2.y - p0.y), 0.5f * (p2.z - p0.z));
        final double t2 = t * t;
        final Vec3 tangent2 = new Vec3(0.5f * (p3.x - p1.x), 0.5f * (p3.y - p1.y), 0.5f * (p3.z - p1.z));
        final double t3 = t2 * t;
        // The copies are scaled, not the arguments, so the callers' control points stay unchanged.
        p1.scale((float)(t3 * 2.0 - 3.0 * t2 + 1.0));
        p2.scale((float)(t3 * -2.0 + 3.0 * t2));
        tangent1.scale((float)(t3 - 2.0 * t2 + t));
        tangent2.scale((float)(t3 - t2));
        Vec3.sum(result, p1, p2);
        Vec3.sum(result, result, tangent1);
        Vec3.sum(result, result, tangent2);
        return result;
    }
}
