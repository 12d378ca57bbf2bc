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
    private long loadedId = -1;
    public static long[] modelIds = {505675318400687L, 508411213491760L, 509738359309745L, 511065505127730L, 0L, 512495731084340L, 514729115001781L, 516451397810998L, 517984702059191L, 0L, 519625400807246L, 521725640738511L, 523130095967824L, 525462264133073L, 527158777138514L, 528997024064723L, 531625544973396L, 533369302619093L, 0L, 534717943591020L, 0L, 536715105230702L, 540520447178479L, 541946377244272L, 543380897244657L, 544815417245042L, 546559174890739L, 548676594691188L, 0L, 0L, 550832690438284L, 0L, 0L, 0L, 554753999273616L, 0L, 0L, 558108371502355L, 0L, 0L, 0L, 560247288303788L, 0L, 561797773344686L, 0L, 0L, 0L, 0L, 563124922856755L, 0L, 566578097803722L, 0L};
    public static int[] specialFlags;
    public float startHeading;
    public Vec3 playerStartPos;
    public Vec3 trackDirection;
    public Vec3 sideDirection;
    private float scale;
    private float positionScale;
    private float[] bias;
    private Group trackGroup;
    private Group[] segmentGroups;
    private Mesh[] nearMeshes;
    private Mesh[] farMeshes;
    private Mesh[] midMeshes;
    private Appearance trackAppearance;
    private float[] trackPoints;
    private int segmentCount;
    private int segmentVertexCount;
    private int stripLength;
    private int tailOffset;
    private int lastSegmentCount;
    private int sideOffset;
    private short[][] nearVerts;
    private short[][] farVerts;
    private short[][] leftVerts;
    private short[][] rightVerts;
    private short[][] midVerts;
    private int currentSegment;
    private float sideWidth;
    private short texOffset;
    public Vec3[] pointsPositions;
    public Mesh surfaceMesh;
    public Group propGroup;
    public Vec3[][] splines = new Vec3[2][];
    
    static {
        // The first character holds the entry count, the following characters the flag values
        final char count = "4cccdccccdcdcccccccccccdddcccccdcdccccccccdcccccccccc".charAt(0);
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
    
    public final int remainingSegments() {
        return this.segmentCount - this.currentSegment;
    }
    
    public final Group getGroup() {
        if (this.loadedId != -1L && this.trackGroup != null) {
            return this.trackGroup;
        }
        return null;
    }
    
    public final void assignAppearances() {
        final Transform transform = new Transform();
        final SceneResourceLoader sceneLoader = BaseScreen.resources;
        final Appearance loadAppearance = sceneLoader.loadAppearance(599825090645434L);
        final Appearance loadAppearance2 = sceneLoader.loadAppearance(568013258248619L);
        final CompositingMode compositingMode = new CompositingMode();
        compositingMode.setAlphaThreshold(0.5f);
        loadAppearance.setCompositingMode(compositingMode);
        loadAppearance.getTexture(0).setBlending(228);
        final int level = SceneRenderer.raceScene.currentTrack;
        final Appearance loadAppearance3 = sceneLoader.loadAppearance(GameScreen.stageTable[level][9]);
        final Appearance loadAppearance4 = sceneLoader.loadAppearance(GameScreen.stageTable[level][10]);
        final Appearance loadAppearance5 = sceneLoader.loadAppearance(GameScreen.stageTable[level][11]);
        for (int i = 0; i < this.propGroup.getChildCount(); ++i) {
            final Group group = (Group)this.propGroup.getChild(i);
            group.getCompositeTransform(transform);
            final int userID = group.getUserID();
            final Group loadGroup = sceneLoader.duplicateGroup(CarModel.modelIds[userID], 1);
            loadGroup.setTransform(transform);
            final Object3D found = loadGroup.find(2);
            if (found == null) {
                final Object3D found4000 = loadGroup.find(4000);
                if (found4000 == null) {
                    final Object3D found4001 = loadGroup.find(4001);
                    if (found4001 == null) {
                        final Object3D found4002 = loadGroup.find(4002);
                        if (found4002 != null) {
                            ((Mesh)found4002).setAppearance(0, loadAppearance5);
                        }
                    }
                    else {
                        ((Mesh)found4001).setAppearance(0, loadAppearance4);
                    }
                }
                else {
                    ((Mesh)found4000).setAppearance(0, loadAppearance3);
                }
            }
            else {
                ((Mesh)found).setAppearance(0, (CarModel.specialFlags[userID] == 99) ? loadAppearance2 : loadAppearance);
            }
            this.trackGroup.addChild(loadGroup);
        }
    }
    
    public final void buildSegments(final int count) {
        final int end;
        if (this.currentSegment + count < this.segmentCount) {
            end = this.currentSegment + count;
        }
        else {
            end = this.segmentCount;
        }
        while (this.currentSegment < end) {
            final int base = this.currentSegment * this.stripLength;
            if (this.currentSegment == this.segmentCount - 1) {
                this.segmentVertexCount = this.lastSegmentCount;
                this.stripLength = this.tailOffset;
            }
            this.nearVerts[this.currentSegment] = new short[this.stripLength + 6];
            this.leftVerts[this.currentSegment] = new short[this.stripLength + 6];
            this.rightVerts[this.currentSegment] = new short[this.stripLength + 6];
            this.midVerts[this.currentSegment] = new short[this.stripLength + 6];
            this.farVerts[this.currentSegment] = new short[this.stripLength + 6];
            final int stripLength = this.stripLength;
            if (this.currentSegment >= this.segmentCount - 1) {
                // The last segment closes the loop with the first vertices of segment 0
                this.nearVerts[this.currentSegment][stripLength] = this.nearVerts[0][0];
                this.nearVerts[this.currentSegment][stripLength + 1] = this.nearVerts[0][1];
                this.nearVerts[this.currentSegment][stripLength + 2] = this.nearVerts[0][2];
                this.nearVerts[this.currentSegment][stripLength + 3] = this.nearVerts[0][3];
                this.nearVerts[this.currentSegment][stripLength + 4] = this.nearVerts[0][4];
                this.nearVerts[this.currentSegment][stripLength + 5] = this.nearVerts[0][5];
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
                this.midVerts[this.currentSegment][stripLength] = this.midVerts[0][0];
                this.midVerts[this.currentSegment][stripLength + 1] = this.midVerts[0][1];
                this.midVerts[this.currentSegment][stripLength + 2] = this.midVerts[0][2];
                this.midVerts[this.currentSegment][stripLength + 3] = this.midVerts[0][3];
                this.midVerts[this.currentSegment][stripLength + 4] = this.midVerts[0][4];
                this.midVerts[this.currentSegment][stripLength + 5] = this.midVerts[0][5];
                this.farVerts[this.currentSegment][stripLength] = this.farVerts[0][0];
                this.farVerts[this.currentSegment][stripLength + 1] = this.farVerts[0][1];
                this.farVerts[this.currentSegment][stripLength + 2] = this.farVerts[0][2];
                this.farVerts[this.currentSegment][stripLength + 3] = this.farVerts[0][3];
                this.farVerts[this.currentSegment][stripLength + 4] = this.farVerts[0][4];
                this.farVerts[this.currentSegment][stripLength + 5] = this.farVerts[0][5];
            }
            else {
                this.nearVerts[this.currentSegment][stripLength] = (short)(this.trackPoints[base + stripLength] * this.scale);
                this.nearVerts[this.currentSegment][stripLength + 1] = (short)(this.trackPoints[base + stripLength + 1] * this.scale);
                this.nearVerts[this.currentSegment][stripLength + 2] = (short)(this.trackPoints[base + stripLength + 2] * this.scale);
                this.nearVerts[this.currentSegment][stripLength + 3] = (short)(this.trackPoints[base + stripLength + 3] * this.scale);
                this.nearVerts[this.currentSegment][stripLength + 4] = (short)(this.trackPoints[base + stripLength + 4] * this.scale);
                this.nearVerts[this.currentSegment][stripLength + 5] = (short)(this.trackPoints[base + stripLength + 5] * this.scale);
                this.leftVerts[this.currentSegment][stripLength] = (short)(this.trackPoints[this.sideOffset + base + stripLength] * this.scale);
                this.leftVerts[this.currentSegment][stripLength + 1] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 1] * this.scale);
                this.leftVerts[this.currentSegment][stripLength + 2] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 2] * this.scale);
                this.leftVerts[this.currentSegment][stripLength + 3] = this.nearVerts[this.currentSegment][stripLength];
                this.leftVerts[this.currentSegment][stripLength + 4] = this.nearVerts[this.currentSegment][stripLength + 1];
                this.leftVerts[this.currentSegment][stripLength + 5] = this.nearVerts[this.currentSegment][stripLength + 2];
                this.rightVerts[this.currentSegment][stripLength] = this.nearVerts[this.currentSegment][stripLength + 3];
                this.rightVerts[this.currentSegment][stripLength + 1] = this.nearVerts[this.currentSegment][stripLength + 4];
                this.rightVerts[this.currentSegment][stripLength + 2] = this.nearVerts[this.currentSegment][stripLength + 5];
                this.rightVerts[this.currentSegment][stripLength + 3] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 3] * this.scale);
                this.rightVerts[this.currentSegment][stripLength + 4] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 4] * this.scale);
                this.rightVerts[this.currentSegment][stripLength + 5] = (short)(this.trackPoints[this.sideOffset + base + stripLength + 5] * this.scale);
                this.midVerts[this.currentSegment][stripLength] = this.leftVerts[this.currentSegment][stripLength];
                this.midVerts[this.currentSegment][stripLength + 1] = (short)(this.leftVerts[this.currentSegment][stripLength + 1] + this.sideWidth);
                this.midVerts[this.currentSegment][stripLength + 2] = this.leftVerts[this.currentSegment][stripLength + 2];
                this.midVerts[this.currentSegment][stripLength + 3] = this.leftVerts[this.currentSegment][stripLength];
                this.midVerts[this.currentSegment][stripLength + 4] = this.leftVerts[this.currentSegment][stripLength + 1];
                this.midVerts[this.currentSegment][stripLength + 5] = this.leftVerts[this.currentSegment][stripLength + 2];
                this.farVerts[this.currentSegment][stripLength] = this.rightVerts[this.currentSegment][stripLength + 3];
                this.farVerts[this.currentSegment][stripLength + 1] = this.rightVerts[this.currentSegment][stripLength + 4];
                this.farVerts[this.currentSegment][stripLength + 2] = this.rightVerts[this.currentSegment][stripLength + 5];
                this.farVerts[this.currentSegment][stripLength + 3] = this.rightVerts[this.currentSegment][stripLength + 3];
                this.farVerts[this.currentSegment][stripLength + 4] = (short)(this.rightVerts[this.currentSegment][stripLength + 4] + this.sideWidth);
                this.farVerts[this.currentSegment][stripLength + 5] = this.rightVerts[this.currentSegment][stripLength + 5];
            }
            for (int i = 0; i < this.stripLength; ++i) {
                this.nearVerts[this.currentSegment][i] = (short)(this.trackPoints[base + i] * this.scale);
                if (i % 6 == 0) {
                    this.leftVerts[this.currentSegment][i] = (short)(this.trackPoints[this.sideOffset + base + i] * this.scale);
                    this.leftVerts[this.currentSegment][i + 1] = (short)(this.trackPoints[this.sideOffset + base + i + 1] * this.scale);
                    this.leftVerts[this.currentSegment][i + 2] = (short)(this.trackPoints[this.sideOffset + base + i + 2] * this.scale);
                    this.leftVerts[this.currentSegment][i + 3] = this.nearVerts[this.currentSegment][i];
                    this.leftVerts[this.currentSegment][i + 4] = (short)(this.trackPoints[base + i + 1] * this.scale);
                    this.leftVerts[this.currentSegment][i + 5] = (short)(this.trackPoints[base + i + 2] * this.scale);
                }
                else {
                    if (i % 6 != 3) {
                        continue;
                    }
                    this.rightVerts[this.currentSegment][i - 3] = this.nearVerts[this.currentSegment][i];
                    this.rightVerts[this.currentSegment][i - 2] = (short)(this.trackPoints[base + i + 1] * this.scale);
                    this.rightVerts[this.currentSegment][i - 1] = (short)(this.trackPoints[base + i + 2] * this.scale);
                    this.rightVerts[this.currentSegment][i] = (short)(this.trackPoints[this.sideOffset + base + i] * this.scale);
                    this.rightVerts[this.currentSegment][i + 1] = (short)(this.trackPoints[this.sideOffset + base + i + 1] * this.scale);
                    this.rightVerts[this.currentSegment][i + 2] = (short)(this.trackPoints[this.sideOffset + base + i + 2] * this.scale);
                }
            }
            // Where an edge crosses the next one in the x/z plane, fold the next edge's start onto this one
            for (int i = 0; i < this.stripLength; i += 6) {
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
                    final float det = edgeDz * nextDx - nextDz * edgeDx;
                    final float edgeC = edgeDz * ax + edgeDx * az;
                    final float nextC = nextDz * cx + nextDx * cz;
                    if (det != 0.0f) {
                        final float hitX = (nextDx * edgeC - edgeDx * nextC) / det;
                        final float hitZ = (edgeDz * nextC - nextDz * edgeC) / det;
                        if (hitX > Math.min(ax, bx) && hitX < Math.max(ax, bx) && hitX > Math.min(cx, dx) && hitX < Math.max(cx, dx) && hitZ > Math.min(az, bz) && hitZ < Math.max(az, bz) && hitZ > Math.min(cz, dz) && hitZ < Math.max(cz, dz)) {
                            this.leftVerts[this.currentSegment][i + 6] = this.leftVerts[this.currentSegment][i];
                            this.leftVerts[this.currentSegment][i + 7] = this.leftVerts[this.currentSegment][i + 1];
                            this.leftVerts[this.currentSegment][i + 8] = this.leftVerts[this.currentSegment][i + 2];
                        }
                    }
                }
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
            for (i = 0; i < this.stripLength; i += 6) {
                this.midVerts[this.currentSegment][i] = this.leftVerts[this.currentSegment][i];
                this.midVerts[this.currentSegment][i + 1] = (short)(this.leftVerts[this.currentSegment][i + 1] + this.sideWidth);
                this.midVerts[this.currentSegment][i + 2] = this.leftVerts[this.currentSegment][i + 2];
                this.midVerts[this.currentSegment][i + 3] = this.leftVerts[this.currentSegment][i];
                this.midVerts[this.currentSegment][i + 4] = this.leftVerts[this.currentSegment][i + 1];
                this.midVerts[this.currentSegment][i + 5] = this.leftVerts[this.currentSegment][i + 2];
                this.farVerts[this.currentSegment][i] = this.rightVerts[this.currentSegment][i + 3];
                this.farVerts[this.currentSegment][i + 1] = this.rightVerts[this.currentSegment][i + 4];
                this.farVerts[this.currentSegment][i + 2] = this.rightVerts[this.currentSegment][i + 5];
                this.farVerts[this.currentSegment][i + 3] = this.rightVerts[this.currentSegment][i + 3];
                this.farVerts[this.currentSegment][i + 4] = (short)(this.rightVerts[this.currentSegment][i + 4] + this.sideWidth);
                this.farVerts[this.currentSegment][i + 5] = this.rightVerts[this.currentSegment][i + 5];
                this.nearVerts[this.currentSegment][i] = this.leftVerts[this.currentSegment][i];
                this.nearVerts[this.currentSegment][i + 1] = this.leftVerts[this.currentSegment][i + 1];
                this.nearVerts[this.currentSegment][i + 2] = this.leftVerts[this.currentSegment][i + 2];
                this.nearVerts[this.currentSegment][i + 3] = this.rightVerts[this.currentSegment][i + 3];
                this.nearVerts[this.currentSegment][i + 4] = this.rightVerts[this.currentSegment][i + 4];
                this.nearVerts[this.currentSegment][i + 5] = this.rightVerts[this.currentSegment][i + 5];
            }
            this.nearVerts[this.currentSegment][i] = this.leftVerts[this.currentSegment][i];
            this.nearVerts[this.currentSegment][i + 1] = this.leftVerts[this.currentSegment][i + 1];
            this.nearVerts[this.currentSegment][i + 2] = this.leftVerts[this.currentSegment][i + 2];
            this.nearVerts[this.currentSegment][i + 3] = this.rightVerts[this.currentSegment][i + 3];
            this.nearVerts[this.currentSegment][i + 4] = this.rightVerts[this.currentSegment][i + 4];
            this.nearVerts[this.currentSegment][i + 5] = this.rightVerts[this.currentSegment][i + 5];
            final VertexBuffer vertexBuffer = new VertexBuffer();
            final VertexArray vertexArray = new VertexArray(this.segmentVertexCount + 2, 3, 2);
            vertexArray.set(0, this.segmentVertexCount + 2, this.nearVerts[this.currentSegment]);
            vertexBuffer.setPositions(vertexArray, this.positionScale, this.bias);
            final short[] nearTex = new short[(this.segmentVertexCount + 2) * 2];
            final short[] midTex = new short[(this.segmentVertexCount + 2) * 2];
            final short[] farTex = new short[(this.segmentVertexCount + 2) * 2];
            if (this.texOffset > 31) {
                this.texOffset %= 31;
            }
            for (int v = 0; v < this.segmentVertexCount + 2; v += 2) {
                midTex[v * 2] = 0;
                midTex[v * 2 + 1] = this.texOffset;
                midTex[v * 2 + 2] = 16;
                midTex[v * 2 + 3] = this.texOffset;
                nearTex[v * 2] = 16;
                nearTex[v * 2 + 1] = this.texOffset;
                nearTex[v * 2 + 2] = 80;
                nearTex[v * 2 + 3] = this.texOffset;
                farTex[v * 2] = 80;
                farTex[v * 2 + 1] = this.texOffset;
                farTex[v * 2 + 2] = 96;
                farTex[v * 2 + 3] = this.texOffset;
                if (v > this.segmentVertexCount - 1) {
                    break;
                }
                final Vec3 p0 = new Vec3(this.nearVerts[this.currentSegment][v * 3], this.nearVerts[this.currentSegment][v * 3 + 1], this.nearVerts[this.currentSegment][v * 3 + 2]);
                final Vec3 p1 = new Vec3(this.nearVerts[this.currentSegment][v * 3 + 3], this.nearVerts[this.currentSegment][v * 3 + 4], this.nearVerts[this.currentSegment][v * 3 + 5]);
                final Vec3 p2 = new Vec3(this.nearVerts[this.currentSegment][v * 3 + 6], this.nearVerts[this.currentSegment][v * 3 + 7], this.nearVerts[this.currentSegment][v * 3 + 8]);
                final Vec3 p3 = new Vec3(this.nearVerts[this.currentSegment][v * 3 + 9], this.nearVerts[this.currentSegment][v * 3 + 10], this.nearVerts[this.currentSegment][v * 3 + 11]);
                final Vec3 diff0 = new Vec3();
                final Vec3 diff1 = new Vec3();
                Vec3.difference(diff0, p2, p0);
                Vec3.difference(diff1, p3, p1);
                // Advance the texture coordinate by the travelled distance
                this.texOffset = (short)((short)((diff0.length() + diff1.length()) / 10.0f) + this.texOffset);
            }
            final VertexArray vertexArray2 = new VertexArray(this.segmentVertexCount + 2, 2, 2);
            vertexArray2.set(0, this.segmentVertexCount + 2, nearTex);
            vertexBuffer.setTexCoords(0, vertexArray2, 0.007874016f, null);
            final int[] indices = new int[this.segmentVertexCount + 2];
            for (int k = 0; k < indices.length; ++k) {
                indices[k] = k;
            }
            this.nearMeshes[this.currentSegment] = new Mesh(vertexBuffer, new TriangleStripArray(indices, new int[] { this.segmentVertexCount + 2 }), this.trackAppearance);
            final VertexBuffer vertexBuffer2 = new VertexBuffer();
            final VertexArray vertexArray3 = new VertexArray(this.segmentVertexCount + 2, 3, 2);
            vertexArray3.set(0, this.segmentVertexCount + 2, this.midVerts[this.currentSegment]);
            vertexBuffer2.setPositions(vertexArray3, this.positionScale, this.bias);
            final VertexArray vertexArray4 = new VertexArray(this.segmentVertexCount + 2, 2, 2);
            vertexArray4.set(0, this.segmentVertexCount + 2, midTex);
            vertexBuffer2.setTexCoords(0, vertexArray4, 0.007874016f, null);
            this.midMeshes[this.currentSegment] = new Mesh(vertexBuffer2, new TriangleStripArray(indices, new int[] { this.segmentVertexCount + 2 }), this.trackAppearance);
            final VertexBuffer vertexBuffer3 = new VertexBuffer();
            final VertexArray vertexArray5 = new VertexArray(this.segmentVertexCount + 2, 3, 2);
            vertexArray5.set(0, this.segmentVertexCount + 2, this.farVerts[this.currentSegment]);
            vertexBuffer3.setPositions(vertexArray5, this.positionScale, this.bias);
            final VertexArray vertexArray6 = new VertexArray(this.segmentVertexCount + 2, 2, 2);
            vertexArray6.set(0, this.segmentVertexCount + 2, farTex);
            vertexBuffer3.setTexCoords(0, vertexArray6, 0.007874016f, null);
            this.farMeshes[this.currentSegment] = new Mesh(vertexBuffer3, new TriangleStripArray(indices, new int[] { this.segmentVertexCount + 2 }), this.trackAppearance);
            this.segmentGroups[this.currentSegment] = new Group();
            this.segmentGroups[this.currentSegment].addChild(this.nearMeshes[this.currentSegment]);
            this.segmentGroups[this.currentSegment].addChild(this.midMeshes[this.currentSegment]);
            this.segmentGroups[this.currentSegment].addChild(this.farMeshes[this.currentSegment]);
            this.trackGroup.addChild(this.segmentGroups[this.currentSegment]);
            if (this.currentSegment == 0) {
                // Quad across the track at its first point
                final Vec3 second = new Vec3(this.trackPoints[6], this.trackPoints[7], this.trackPoints[8]);
                final Vec3 first = new Vec3(this.trackPoints[0], this.trackPoints[1], this.trackPoints[2]);
                final Vec3 dir = new Vec3();
                Vec3.difference(dir, second, first);
                dir.normalize();
                dir.scale(5.0f);
                final short[] startLine = { (short)(this.trackPoints[0] * this.scale), (short)((this.trackPoints[1] + 1.0f) * this.scale), (short)(this.trackPoints[2] * this.scale), (short)(this.trackPoints[3] * this.scale), (short)((this.trackPoints[4] + 1.0f) * this.scale), (short)(this.trackPoints[5] * this.scale), (short)((this.trackPoints[0] + dir.x) * this.scale), (short)((this.trackPoints[1] + dir.y + 1.0f) * this.scale), (short)((this.trackPoints[2] + dir.z) * this.scale), (short)((this.trackPoints[3] + dir.x) * this.scale), (short)((this.trackPoints[4] + dir.y + 1.0f) * this.scale), (short)((this.trackPoints[5] + dir.z) * this.scale) };
                final VertexArray vertexArray7 = new VertexArray(4, 3, 2);
                vertexArray7.set(0, 4, startLine);
                final VertexBuffer vertexBuffer4 = new VertexBuffer();
                vertexBuffer4.setTexCoords(0, null, this.positionScale, this.bias);
                vertexBuffer4.setPositions(vertexArray7, this.positionScale, this.bias);
                final TriangleStripArray strip = new TriangleStripArray(0, new int[] { 4 });
                final Appearance appearance = new Appearance();
                final CompositingMode mode = new CompositingMode();
                mode.setDepthOffset(-10.0f, -10.0f);
                appearance.setCompositingMode(mode);
                final Mesh mesh = new Mesh(vertexBuffer4, strip, appearance);
                this.trackGroup.addChild(mesh);
            }
            ++this.currentSegment;
        }
    }
    
    public final void release() {
        if (this.trackGroup != null) {
            ((Group)SceneRenderer.world).removeChild(this.trackGroup);
            this.trackGroup = null;
        }
        this.segmentGroups = null;
        this.nearMeshes = null;
        this.midMeshes = null;
        this.farMeshes = null;
        this.pointsPositions = null;
        this.surfaceMesh = null;
        this.propGroup = null;
        for (int i = 0; i < 2; ++i) {
            this.splines[i] = null;
        }
    }
    
    private boolean loadSpeeds(final int n, final long n2) {
        try {
            final ObjectList loadModel = BaseScreen.resources.getModel(n2);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(loadModel.data, loadModel.size, loadModel.growth));
            while (true) {
                try {
                    this.splines[n][(int)dataInputStream.readFloat() * 10].scalar = dataInputStream.readFloat() * 0.447f;
                }
                catch (EOFException ex) {
                    dataInputStream.close();
                    break;
                }
            }
            return true;
        }
        catch (Exception ex2) {
            return false;
        }
    }
    
    private boolean loadSplines(final int n, final long n2) {
        try {
            final ObjectList loadModel = BaseScreen.resources.getModel(n2);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(loadModel.data, loadModel.size, loadModel.growth));
            final Vec3[] array = new Vec3[loadModel.growth / 12];
            for (int i = 0; i < array.length; ++i) {
                array[i] = new Vec3(dataInputStream.readFloat(), dataInputStream.readFloat(), dataInputStream.readFloat());
            }
            int n3 = 0;
            if (array[0].x != array[array.length - 1].x || array[0].y != array[array.length - 1].y || array[0].z != array[array.length - 1].z) {
                n3 = array.length;
            }
            else {
                n3 = array.length - 1;
            }
            int n4 = 0;
            int n5 = 1;
            int n6 = 2;
            int n7 = array.length - 1;
            float n8 = 0.0f;
            this.splines[n] = new Vec3[n3 * 10];
            for (int i = 0; i < this.splines[n].length; ++i) {
                this.splines[n][i] = new Vec3(catmullRom(array[n7], array[n4], array[n5], array[n6], n8), false);
                n8 += 0.1f;
                if (n8 >= 1.0f) {
                    n8 = 0.0f;
                    if (n7 != array.length - 1) {
                        ++n7;
                    }
                    else {
                        n7 = 0;
                    }
                    n4 = n7 + 1;
                    if (n4 == array.length) {
                        n4 = 0;
                    }
                    n5 = n4 + 1;
                    if (n5 == array.length) {
                        n5 = 0;
                    }
                    n6 = n5 + 1;
                    if (n6 == array.length) {
                        n6 = 0;
                    }
                }
            }
            dataInputStream.close();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public final int load(final long[] array) {
        this.trackGroup = new Group();
        if (SceneRenderer.levelFlags[2] == 2) {
            this.trackAppearance = BaseScreen.resources.loadAppearance(array[6]);
            this.trackAppearance.getTexture(0).setFiltering(208, 209);
        }
        else {
            this.trackAppearance = BaseScreen.resources.loadAppearance(array[6]);
        }
        if (this.loadSplines(0, array[3]) && this.loadSplines(1, array[4])) {
            final long propsId = array[1];
            boolean propsLoaded;
            try {
                final ObjectList propsModel = BaseScreen.resources.getModel(propsId);
                final DataInputStream propsStream = new DataInputStream(new ByteArrayInputStream(propsModel.data, propsModel.size, propsModel.growth));
                // Each prop: model index, position and three rotations, all as floats
                final int propCount = propsModel.growth / 4 / 7;
                this.propGroup = new Group();
                for (int i = 0; i < propCount; ++i) {
                    final int modelIndex = (int)propsStream.readFloat() - 1;
                    final Group group = new Group();
                    group.setUserID(modelIndex);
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
            if (propsLoaded && this.loadSpeeds(0, array[7]) && this.loadSpeeds(1, array[8])) {
                this.segmentCount = -1;
                final long trackId = array[0];
                float[] points;
                try {
                    final ObjectList trackModel = BaseScreen.resources.getModel(trackId);
                    final DataInputStream trackStream = new DataInputStream(new ByteArrayInputStream(trackModel.data, trackModel.size, trackModel.growth));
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
                    Vec3 current = samples[sampleCount - 1];
                    for (int i = 0; i < sampleCount; ++i) {
                        final Vec3 previous = current;
                        float halfWidth = 75.0f;
                        current = samples[i];
                        final Vec3 delta = new Vec3();
                        Vec3.difference(delta, current, previous);
                        final double angle = Car.atan(-1.0 / (delta.z / delta.x));
                        if (delta.z < 0.0f) {
                            halfWidth = -75.0f;
                        }
                        edges[i * 2] = new Vec3(halfWidth * (float)Math.cos(angle) + previous.x, previous.y, halfWidth * (float)Math.sin(angle) + previous.z);
                        edges[i * 2 + 1] = new Vec3(-halfWidth * (float)Math.cos(angle) + previous.x, previous.y, -halfWidth * (float)Math.sin(angle) + previous.z);
                    }
                    // The second half is filled with the side points later
                    points = new float[edges.length * 6];
                    for (int i = 0; i < edges.length; ++i) {
                        points[i * 3] = edges[i].x;
                        points[i * 3 + 1] = edges[i].y;
                        points[i * 3 + 2] = edges[i].z;
                    }
                    trackStream.close();
                    this.trackDirection = new Vec3();
                    Vec3.difference(this.trackDirection, samples[0], samples[samples.length - 1]);
                    this.trackDirection.normalize();
                    final Vec3 startOffset = new Vec3(this.trackDirection);
                    startOffset.scale(50.0f);
                    this.startHeading = -((float)Math.toDegrees(Car.atan2((double)this.trackDirection.z, (double)this.trackDirection.x)) - 90.0f);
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
                this.segmentCount = this.trackPoints.length / 3 / 122;
                this.sideOffset = this.trackPoints.length / 2;
                this.segmentVertexCount = this.sideOffset / 3 / this.segmentCount;
                for (int i = this.sideOffset; i < this.trackPoints.length; i += 6) {
                    final Vec3 vec3 = new Vec3(this.trackPoints[i - this.sideOffset], this.trackPoints[i - this.sideOffset + 1], this.trackPoints[i - this.sideOffset + 2]);
                    final Vec3 vec4 = new Vec3(this.trackPoints[i - this.sideOffset + 3], this.trackPoints[i - this.sideOffset + 4], this.trackPoints[i - this.sideOffset + 5]);
                    final Vec3 vec5 = new Vec3();
                    final Vec3 vec6 = new Vec3();
                    final Vec3 vec7 = new Vec3();
                    Vec3.difference(vec5, vec3, vec4);
                    vec5.scale(0.5f);
                    Vec3.sum(vec6, vec3, vec5);
                    this.trackPoints[i] = vec6.x;
                    this.trackPoints[i + 1] = vec6.y;
                    this.trackPoints[i + 2] = vec6.z;
                    Vec3.difference(vec5, vec4, vec3);
                    vec5.scale(0.5f);
                    Vec3.sum(vec7, vec4, vec5);
                    this.trackPoints[i + 3] = vec7.x;
                    this.trackPoints[i + 4] = vec7.y;
                    this.trackPoints[i + 5] = vec7.z;
                }
                final float[] array2 = this.trackPoints;
                final Vector vector = new Vector();
                int n = 0;
                Vec3 vec8 = new Vec3(array2[array2.length / 2], array2[array2.length / 2 + 1] + 5.0f, array2[array2.length / 2 + 2]);
                Vec3 vec9 = new Vec3(array2[array2.length / 2 + 3], array2[array2.length / 2 + 4] + 5.0f, array2[array2.length / 2 + 5]);
                Vec3 vec10 = new Vec3(array2[array2.length / 2 + 6], array2[array2.length / 2 + 7] + 5.0f, array2[array2.length / 2 + 8]);
                Vec3 vec11 = new Vec3(array2[array2.length / 2 + 9], array2[array2.length / 2 + 10] + 5.0f, array2[array2.length / 2 + 11]);
                for (int i = array2.length / 2 + 12; i < array2.length; i += 6 << 1) {
                    final Vec3 vec12 = new Vec3(array2[i], array2[i + 1] + 5.0f, array2[i + 2]);
                    new Vec3(array2[i + 3], array2[i + 4] + 5.0f, array2[i + 5]);
                    final Vec3 vec14 = new Vec3();
                    Vec3.difference(vec14, vec10, vec8);
                    final Vec3 vec15 = vec14;
                    final Vec3 vec16 = new Vec3();
                    Vec3.difference(vec16, vec12, vec10);
                    final Vec3 vec17 = vec16;
                    vec15.normalize();
                    vec17.normalize();
                    Math.toDegrees(Car.asin((double)Vec3.dot(vec15, vec17)));
                    vector.addElement(vec8);
                    vector.addElement(vec9);
                    vector.addElement(vec10);
                    vector.addElement(vec11);
                    vec8 = new Vec3(array2[i], array2[i + 1] + 5.0f, array2[i + 2]);
                    vec9 = new Vec3(array2[i + 3], array2[i + 4] + 5.0f, array2[i + 5]);
                    if (i + 6 < array2.length) {
                        vec10 = new Vec3(array2[i + 6], array2[i + 7] + 5.0f, array2[i + 8]);
                        vec11 = new Vec3(array2[i + 9], array2[i + 10] + 5.0f, array2[i + 11]);
                    }
                    else {
                        n = 1;
                        vector.addElement(vec8);
                        vector.addElement(vec9);
                        vector.addElement(vector.elementAt(0));
                        vector.addElement(vector.elementAt(1));
                    }
                }
                if (n == 0) {
                    final Vec3 vec18 = (Vec3)vector.elementAt(0);
                    final Vec3 vec19 = (Vec3)vector.elementAt(1);
                    vector.addElement(vec18);
                    vector.addElement(vec19);
                }
                this.pointsPositions = new Vec3[vector.size()];
                vector.copyInto(this.pointsPositions);
                if (SceneRenderer.levelFlags[2] > 0) {
                    final float[] array3 = this.trackPoints;
                    final int pointCount = array3.length / 3;
                    final float[] array4 = new float[pointCount * 3];
                    for (int j = 0; j < pointCount * 3; j += 3) {
                        array4[j] = array3[j] / 1000.0f;
                        array4[j + 2] = 0.0f;
                        array4[j + 1] = -(array3[j + 2] / 1000.0f);
                    }
                    final float[] array5 = new float[3];
                    final float centerAndScale = centerAndScale(array4, array5);
                    final float n2 = 1.0f / centerAndScale;
                    final short[] array6 = new short[pointCount * 3];
                    for (int k = 0; k < pointCount * 3; ++k) {
                        array6[k] = (short)(array4[k] * centerAndScale);
                    }
                    final VertexBuffer vertexBuffer = new VertexBuffer();
                    final VertexArray vertexArray = new VertexArray(pointCount, 3, 2);
                    vertexArray.set(0, pointCount, array6);
                    vertexBuffer.setPositions(vertexArray, n2, array5);
                    final int[] array7 = new int[pointCount];
                    for (int l = 0; l < pointCount; ++l) {
                        array7[l] = l;
                    }
                    this.surfaceMesh = new Mesh(vertexBuffer, new TriangleStripArray(array7, new int[] { pointCount }), new Appearance());
                }
                this.bias = new float[3];
                this.scale = centerAndScale(this.trackPoints, this.bias);
                this.positionScale = 1.0f / this.scale;
                if (this.segmentVertexCount % 2 > 0) {
                    --this.segmentVertexCount;
                }
                this.stripLength = this.segmentVertexCount * 3;
                this.tailOffset = this.stripLength + (this.sideOffset - this.stripLength * this.segmentCount);
                this.lastSegmentCount = this.tailOffset / 3;
                this.nearVerts = new short[this.segmentCount][];
                this.leftVerts = new short[this.segmentCount][];
                this.rightVerts = new short[this.segmentCount][];
                this.midVerts = new short[this.segmentCount][];
                this.farVerts = new short[this.segmentCount][];
                this.segmentGroups = new Group[this.segmentCount];
                this.nearMeshes = new Mesh[this.segmentCount];
                this.midMeshes = new Mesh[this.segmentCount];
                this.farMeshes = new Mesh[this.segmentCount];
                this.sideWidth = (short)(20.0f * this.scale);
                this.texOffset = 0;
                this.currentSegment = 0;
                this.loadedId = array[0];
                return this.segmentCount;
            }
        }
        return -1;
    }
    
    private static float centerAndScale(final float[] array, final float[] array2) {
        float n = -1000.0f;
        float n2 = 1000.0f;
        float n3 = -1000.0f;
        float n4 = 1000.0f;
        float n5 = 1000.0f;
        float n6 = -1000.0f;
        for (int i = 0; i < array.length; i += 3) {
            if (array[i] < n5) {
                n5 = array[i];
            }
            else if (array[i] > n6) {
                n6 = array[i];
            }
            if (array[i + 1] < n4) {
                n4 = array[i + 1];
            }
            else if (array[i + 1] > n) {
                n = array[i + 1];
            }
            if (array[i + 2] < n2) {
                n2 = array[i + 2];
            }
            else if (array[i + 2] > n3) {
                n3 = array[i + 2];
            }
        }
        final float n7 = (n6 - n5) / 2.0f;
        final float n8 = (n - n4) / 2.0f;
        final float n9 = (n3 - n2) / 2.0f;
        for (int j = 0; j < array.length; j += 3) {
            array[j] -= n7;
            array[j + 1] -= n8;
            array[j + 2] -= n9;
        }
        array2[0] = n7;
        array2[1] = n8;
        array2[2] = n9;
        if (-n5 > n6) {
            n6 = -n5;
        }
        if (-n4 > n) {
            n = -n4;
        }
        if (-n2 > n3) {
            n3 = -n2;
        }
        if (!(n > n6)) {
            n = n6;
        }
        if (n3 > n) {
            n = n3;
        }
        return 16383.0f / n;
    }
    
    public CarModel() {
        new Vec3();
    }
    
    // Catmull-Rom interpolation between p1 and p2 at t in [0, 1]
    public static final Vec3 catmullRom(final Vec3 vec3, final Vec3 vec4, final Vec3 vec5, final Vec3 vec6, final float n) {
        final Vec3 result = new Vec3();
        final Vec3 p0 = new Vec3(vec3.x, vec3.y, vec3.z);
        final Vec3 p1 = new Vec3(vec4.x, vec4.y, vec4.z);
        final Vec3 p2 = new Vec3(vec5.x, vec5.y, vec5.z);
        final Vec3 p3 = new Vec3(vec6.x, vec6.y, vec6.z);
        final Vec3 tangent1 = new Vec3(0.5f * (p2.x - p0.x), 0.5f * (p2.y - p0.y), 0.5f * (p2.z - p0.z));
        final double n3 = n * n;
        final Vec3 tangent2 = new Vec3(0.5f * (p3.x - p1.x), 0.5f * (p3.y - p1.y), 0.5f * (p3.z - p1.z));
        final double n4 = n3 * n;
        p1.scale((float)(n4 * 2.0 - 3.0 * n3 + 1.0));
        p2.scale((float)(n4 * -2.0 + 3.0 * n3));
        tangent1.scale((float)(n4 - 2.0 * n3 + n));
        tangent2.scale((float)(n4 - n3));
        Vec3.sum(result, p1, p2);
        Vec3.sum(result, result, tangent1);
        Vec3.sum(result, result, tangent2);
        return result;
    }
}
