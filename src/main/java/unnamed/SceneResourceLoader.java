package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SceneResourceLoader extends ComponentBase {
  public static final void sortInts(int[] array, int fromIndex, int toIndex) {
    int i = fromIndex;
    int j = toIndex;
    int iPos = fromIndex - 1;
    int jPos = toIndex + 1;
    int v = array[(fromIndex + toIndex) / 2];

    while (iPos + 1 < jPos) {
      for (; i < jPos && array[i] < v; iPos = i++) {
        ;
      }

      for (; iPos <= j && array[j] > v; jPos = j--) {
        ;
      }

      if (i == j) {
        iPos = i;
      } else if (i < j && array[i] >= array[j]) {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;
        iPos = i++;
        jPos = j--;
      } else {
        ++i;
        --j;
      }
    }

    if (fromIndex < iPos) {
      sortInts(array, fromIndex, iPos);
    }

    if (jPos < toIndex) {
      sortInts(array, jPos, toIndex);
    }

    return;
  }

  public static final int readInt(byte[] buffer, int offset) {
    return buffer[offset + 3] & 255
        | (buffer[offset + 2] & 255) << 8
        | (buffer[offset + 1] & 255) << 16
        | (buffer[offset] & 255) << 24;
  }

  public static final short readShort(byte[] buffer, int offset) {
    return (short) ((buffer[offset + 1] & 255) | (buffer[offset] & 255) << 8);
  }

  public static final int highestSetBit(int value) {
    for (int index = 0; index < 32; ++index) {
      if ((value << index & -2147483648) != 0) {
        return 31 - index;
      }
    }

    return 0;
  }

  public static final int lowestSetBit(int value) {
    int index;

    for (index = 0; index < 32; ++index) {
      if ((value >> index & 1) != 0) {
        return index;
      }
    }

    return 0;
  }

  public static final boolean isBitSet(int value, int bit) {
    return (value & 1 << bit) != 0;
  }

  public static final Image2D createImage2D(long key, int format) {
    Image image = BaseScreen.resources.loadImage(key);
    return image == null ? null : new Image2D(format, image);
  }

  private final void createEntry(byte type, int offset, int size, long key) throws IOException {
    switch (type) {
      case 1:
        Image imageA = Image.createImage(streamBuffer, offset, size);
        cache.put(new IntKey((int) key), imageA);
        break;

      case 4:
      case 6:
      case 7:
        ObjectList model = new ObjectList();
        model.setData(streamBuffer, offset, size);
        cache.put(new IntKey((int) key), model);
        break;

      case 5:
        Object3D objectB = null;
        Group groupB = null;
        Object3D[] objectsB = Loader.load(streamBuffer, offset);
        offset = 0;

        while (offset < objectsB.length) {
          objectB = objectsB[offset].find(1);

          if (objectB != null) {
            groupB = (Group) objectsB[offset];
            break;
          }

          offset += 1;
        }

        if (objectB != null) {
          groupB.removeChild((Node) objectB);
        } else {
          objectB = objectsB[0];
        }

        assignUserId(objectB);
        cache.put(new IntKey((int) key), objectB);
        break;

      case 8:
        try {
          Image imageC = Image.createImage(streamBuffer, offset, size);
          Image2D image2d = new Image2D(99, imageC);
          cache.put(new IntKey((int) key), image2d);
        } catch (Exception exc) {}

        break;

      case 9:
        int localOffset = 4;

        for (offset += 4; localOffset < size; ) {
          int entrySize = readInt(streamBuffer, offset);
          offset += 4;
          long entryKey = readInt(streamBuffer, offset);
          offset += 4;
          byte entryType = streamBuffer[offset];
          int entryEnd = offset + 1;
          createEntry(entryType, entryEnd, entrySize, entryKey);
          localOffset = (localOffset + 4) + 4 + 1 + entrySize;
          offset = entryEnd + entrySize;
        }

        break;

      case 11:
        int indexSize = readInt(streamBuffer, offset);
        size -= 4;
        int pos = offset + 4;
        int p = 0;
        short[] indices = new short[indexSize / 2];

        for (offset = pos; p < indexSize / 2; p += 1) {
          indices[p] = readShort(streamBuffer, offset);
          offset += 2;
        }

        Image imageD = Image.createImage(streamBuffer, offset, size - indexSize);
        SpriteSheet tileSet = new SpriteSheet();
        tileSet.setup(imageD, indices);
        cache.put(new IntKey((int) key), tileSet);
        break;

      case 12:
        Object3D[] objectsC = Loader.load(streamBuffer, offset);
        Object3D objectA = null;
        offset = 0;

        while (offset < objectsC.length) {
          if (objectsC[offset].find(0) != null) {
            objectA = ((Mesh) ((World) objectsC[offset]).getChild(0)).getAppearance(0);
            break;
          }

          offset += 1;
        }

        cache.put(new IntKey((int) key), objectA);
        break;
    }
  }

  private int index;
  private DataInputStream inp;
  private InputStream is;

  private IntKey headerPos;
  private Hashtable cache;
  private Task[] tasks;

  public static byte[] loaderBuffer;
  private byte[] streamBuffer;

  public long[] sequence;
  private boolean streamed;
  private boolean streamed2;

  private static int keySize = 2;
  private static int taskEntry = 65535;
  public static long keyMask = -4294967296L;
  public static int taskKey = -1;

  private static String sceneResource = "M_3D";

  private final void readEntry(byte type, DataInputStream is, int entrySize, long cacheKey) throws IOException {
    int offset;

    switch (type) {
      case 1:
        is.readFully(loaderBuffer, 0, entrySize);
        Image imageA = Image.createImage(loaderBuffer, 0, entrySize);
        cache.put(new IntKey((int) cacheKey), imageA);
        break;

      case 5:
        offset = 0;
        byte[] dataB = new byte[entrySize];
        is.readFully(dataB);
        Object3D[] data2 = Loader.load(dataB, 0);
        Object3D objB = null;
        Group groupB = null;

        while (offset < data2.length) {
          objB = data2[offset].find(1);

          if (objB != null) {
            groupB = (Group) data2[offset];
            break;
          }

          offset += 1;
        }

        if (objB != null) {
          groupB.removeChild((Node) objB);
        } else {
          objB = data2[0];
        }

        assignUserId(objB);
        cache.put(new IntKey((int) cacheKey), objB);
        break;

      case 6:
      case 7:
      case 4:
        byte[] dataA = new byte[entrySize];
        is.readFully(dataA);
        ObjectList modelA = new ObjectList();
        modelA.setData(dataA, 0, entrySize);
        cache.put(new IntKey((int) cacheKey), modelA);
        break;

      case 8:
        byte[] dataC = new byte[entrySize];
        is.readFully(dataC);
        Image2D image2d = (Image2D) Loader.load(dataC, 0)[0];
        cache.put(new IntKey((int) cacheKey), image2d);
        break;

      case 9:
        is.readFully(new byte[4]);

        offset = 0 + 4;

        while (offset < entrySize) {
          int partSize = is.readInt();
          offset = (offset + 4) + 4 + 1 + partSize;
          long partKey = is.readInt();
          byte entryType = is.readByte();
          readEntry(entryType, is, partSize, partKey);
        }

        break;

      case 11:
        int indexSize = is.readInt();
        int size = entrySize - 4 - indexSize;
        byte[] dataE = new byte[indexSize];
        is.readFully(dataE);
        byte[] dataF = new byte[size];
        is.readFully(dataF);
        Image imageB = Image.createImage(dataF, 0, size);
        entrySize = 0;
        short[] indices = new short[indexSize / 2];

        while (entrySize < indexSize / 2) {
          indices[entrySize] = readShort(dataE, entrySize * 2);
          entrySize += 1;
        }

        SpriteSheet tileSet = new SpriteSheet();
        tileSet.setup(imageB, indices);
        cache.put(new IntKey((int) cacheKey), tileSet);
        break;

      case 12:
        byte[] dataD = new byte[entrySize];
        is.readFully(dataD);
        Object3D[] objectsD = Loader.load(dataD, 0);
        Object3D appearanceD = null;
        offset = 0;

        while (offset < objectsD.length) {
          if (objectsD[offset].find(0) != null) {
            appearanceD = ((Mesh) ((World) objectsD[offset]).getChild(0)).getAppearance(0);
            break;
          }

          offset += 1;
        }

        cache.put(new IntKey((int) cacheKey), appearanceD);
        break;
    }
  }

  public final void addListener(int key, Task task) {
    tasks[key] = task;
  }

  public final void unloadAll(int key) {
    tasks[key] = null;
  }

  public final Image loadImage(long key) {
    headerPos.key = (int) key;
    return (Image) cache.get(headerPos);
  }

  public final Appearance loadAppearance(long key) {
    headerPos.key = (int) key;
    return (Appearance) cache.get(headerPos);
  }

  public final SpriteSheet getTileSet(long key) {
    headerPos.key = (int) key;
    return (SpriteSheet) cache.get(headerPos);
  }

  public final ObjectList getModel(long key) {
    headerPos.key = (int) key;
    return (ObjectList) cache.get(headerPos);
  }

  public final Group duplicateGroup(long key, int userId) {
    headerPos.key = (int) key;
    Object3D objectA = (Group) cache.get(headerPos);

    if (objectA != null) {
      Group groupA = (Group) objectA.duplicate();
      assignUserId(groupA);
      return groupA;
    }

    return null;
  }

  public final int removeEntry(long key) {
    headerPos.key = (int) key;
    return cache.remove(headerPos) != null ? 0 : -1;
  }

  public final int getProgress() {
    if (state == 2) {
      return 100;
    } else if (state == 6 && sequence.length > 0) {
      return (int) (100.0F / (float) (sequence.length - 1) * (float) index);
    }

    return 0;
  }

  public static final void collectGarbage() {
    try {
      System.gc();
      System.gc();
      Thread.sleep(500L);
    } catch (Exception exception) {}
  }

  private static void assignUserId(Object3D obj) {
    if (obj instanceof Group && ((Group) obj).getUserID() == 1) {
      obj.setUserID(taskEntry);
      taskEntry += 1;
    }
  }

  public final void appendSequence(long[] keys) {
    long[] array = new long[sequence.length + keys.length];
    System.arraycopy(sequence, 0, array, 0, sequence.length);
    System.arraycopy(keys, 0, array, sequence.length, keys.length);
    sequence = array;
  }

  public final int release() {
    for (int index = 0; index < tasks.length; index += 1) {
      tasks[index] = null;
    }

    tasks = null;
    cache = null;
    return 0;
  }

  public final int load(long[] keys) {
    if (state != 0 && state == 2) {
      collectGarbage();
      sequence = keys;
      index = 0;
      state = 6;
      return 0;
    }

    return -1;
  }

  public final int init() {
    tasks = new Task[keySize];
    cache = new Hashtable(128);
    loaderBuffer = new byte[32000];
    streamed2 = false;
    headerPos = new IntKey(0);
    state = 2;
    retryCount = 3;
    return 0;
  }

  private int retryCount;

  public final int unloadEntries(long[] keys) {
    int index = 0;

    while (index < keys.length) {
      if ((int) (keys[index] >> 32) != taskKey) {
        removeEntry(keys[index]);
      }

      index += 1;
    }

    return 0;
  }

  public static byte[] readStore(String key) {
    RecordStore recordA = null;
    byte[] bufferB;

    try {
      recordA = RecordStore.openRecordStore(key, false);
      recordA.getNumRecords();
      recordA.getRecordSize(1);
      bufferB = recordA.getRecord(1);
      recordA.closeRecordStore();
      return bufferB;
    } catch (RecordStoreNotFoundException exc) {
      return null;
    } catch (RecordStoreFullException exc) {
      return null;
    } catch (RecordStoreException exc) {
      return null;
    } catch (IllegalArgumentException exc) {
      return null;
    } finally {
      try {
        if (recordA != null) {
          recordA.closeRecordStore();
        }
      } catch (RecordStoreException exc) {}
    }
  }

  public static boolean deleteStore(String key) {
    try {
      RecordStore.deleteRecordStore(key);
      return true;
    } catch (RecordStoreNotFoundException exc) {
      return true;
    } catch (RecordStoreException exc) {
      return false;
    }
  }

  public static boolean storeExists(String key) {
    RecordStore recordA;

    try {
      recordA = RecordStore.openRecordStore(key, false);
      recordA.closeRecordStore();
      return true;
    } catch (RecordStoreNotFoundException exc) {
      return false;
    } catch (RecordStoreException exc) {
      return false;
    } catch (IllegalArgumentException exc) {
      return false;
    }
  }

  public final boolean saveStore(String key, byte[] data) {
    RecordStore recordA = null;

    try {
      if (storeExists(key)) {
        RecordStore.deleteRecordStore(key);
      }

      recordA = RecordStore.openRecordStore(key, true);
      recordA.addRecord(data, 0, data.length);
      recordA.closeRecordStore();
      return true;
    } catch (RecordStoreException exc) {
      try {
        if (recordA != null) {
          recordA.closeRecordStore();
        }
      } catch (RecordStoreException e) {}
      return false;
    } catch (IllegalArgumentException exc) {
      return false;
    }
  }

  public final void setStreamMode(boolean streamed, int size) {
    this.streamed2 = streamed;
    this.streamBuffer = !this.streamed2 ? null : new byte[size];
    this.streamed = false;
  }

  public final void loadTexts(Renderer[] tindex, int prefLang, int langCount) {
    String textin = "";
    InputStream textfile;
    DataInputStream dataStream;

	String defFiles[] =
	{
		"en", "fr", "it", "de", "es", "nl", "pt"
	};

    textin = "cUItext_" + defFiles[prefLang] + ".bin";

    byte[] ATextBuffer = SceneResourceLoader.loaderBuffer;

    try {
      textfile = this.getClass().getResourceAsStream("/res/" + textin);

      if (null != textfile) {
        dataStream = new DataInputStream(textfile);

        if (null != dataStream) {
          dataStream.read(ATextBuffer);
          dataStream.close();
        }
      }
    } catch (Exception managedByQuartusII) {}

    short textLen = 0; //a lekopiralt szovegek hossza

    //index tomb feltoltese
    try {
      short tempA;
      short tempB;
      int ofs = 0;

      for (int i = 0; i < langCount; i++) {
        tempB = (short) (ATextBuffer[ofs] & 0xFF);
        tempA = (short) (ATextBuffer[ofs + 1] & 0xFF);
        tempA = (short) (tempA << 8);

        textLen = (short) (tempB + tempA);

        ofs += (2);

        tindex[i] = new Renderer(ATextBuffer, ofs, textLen);
        ofs += (textLen);
      }
    } catch (Exception managedByQuartusII) {}
  }

  public final int step() {
    if (state == 6) {
      if (BaseScreen.cancelRequested && index > 0) {
        index -= 1;

        while ((int) (sequence[index] >> 32) == taskKey) {
          index -= 1;

          if (index == 0) {
            break;
          }
        }

        removeEntry(sequence[index]);
        BaseScreen.cancelRequested = false;
      }

      // high 32 bits of a sequence entry hold the file offset, low 32 bits the cache key
      long cacheKey = sequence[index];
      int offset;

      if (cacheKey > 0L) {
        headerPos.key = (int) cacheKey;

        if (!cache.containsKey(headerPos)) {
          if (streamed2 && !streamed) {
            try {
              is = this.getClass().getResourceAsStream("/res/" + sceneResource + ".spg");
              offset = 0;
              int dataByte;

              do {
                dataByte = is.read();

                if (dataByte == -1) {
                  break;
                }

                streamBuffer[offset] = (byte) dataByte;
                offset += 1;
              }
              while (true);

              is.close();
              streamed = true;
            } catch (Exception exception) {}
          }

          int entrySize;
          long entryKey;
          byte entryType;
          offset = 0;
          System.gc();
          retryCount = 3;

          while (offset == 0) {
            try {
              if (!streamed2) {
                is = this.getClass().getResourceAsStream("/res/" + sceneResource + ".spg");

                if (is != null) {
                  inp = new DataInputStream(is);
                  inp.skip((int) (cacheKey >> 32));
                  entrySize = inp.readInt();
                  entryKey = inp.readInt();
                  entryType = inp.readByte();
                  readEntry(entryType, inp, entrySize, entryKey);
                  is.close();
                } else {
                  collectGarbage();
                }
              } else {
                int streamOfs = (int) (cacheKey >> 32);
                entrySize = readInt(streamBuffer, streamOfs);
                streamOfs += 4;
                entryKey = readInt(streamBuffer, streamOfs);
                streamOfs += 4;
                entryType = streamBuffer[streamOfs];
                streamOfs += 1;
                createEntry(entryType, streamOfs, entrySize, entryKey);
              }
            } catch (Exception exception) {
              try {
                if (!streamed2 && is != null) {
                  is.close();
                }
              } catch (IOException e) {}
            }

            headerPos.key = (int) cacheKey;

            if (cache.get(headerPos) != null) {
              offset = 1;
            } else {
              retryCount -= 1;

              if (retryCount >= 0) {
                collectGarbage();
                continue;
              }

              return -1;
            }
          }
        }
      }

      long nextKey;

      if (BaseScreen.cancelRequested) {
        removeEntry(sequence[index]);
        collectGarbage();
        index -= 1;
        BaseScreen.cancelRequested = false;
      }

      index += 1;

      if (index != sequence.length) {
        nextKey = sequence[index];

        if ((int) (nextKey >> 32) != taskKey) {
          return 0;
        }

        Task taskB = tasks[(int) nextKey];

        try {
          taskB.execute(cacheKey);
        } catch (Exception exception) {}

        System.gc();
        index += 1;

        if (index != sequence.length) {
          return 0;
        }
      }

      state = 2;
      collectGarbage();
    }

    return 0;
  }
}
