/*
 * Loads resources from the packed "/res/M_3D.spg" file into a cache keyed by the low 32 bits of
 * each key, and also reads and writes record stores and loads UI text tables. A caller runs init,
 * then load with a sequence of longs, then calls step repeatedly, and each call handles one
 * sequence entry until state drops from 6 back to 2. A normal entry holds a pack offset in its
 * high half and a cache key in its low half. An entry whose high half equals taskMarker instead
 * names a Task slot, which runs after the entry before it has loaded. Entries are decoded by type
 * byte, either from a fresh resource stream (readEntry) or, in stream mode, from a copy of the
 * whole pack held in memory (createEntry).
 */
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
  /**
   * Sorts array[fromIndex..toIndex], both ends inclusive, in place. It partitions around the value
   * of the middle element, swapping out-of-place pairs from both ends, then recurses on the left
   * part up to iPos and the right part from jPos.
   */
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

  /**
   * Reads four bytes as a big-endian int, e.g. bytes 00 00 01 02 give 258.
   */
  public static final int readInt(byte[] buffer, int offset) {
    return buffer[offset + 3] & 255
        | (buffer[offset + 2] & 255) << 8
        | (buffer[offset + 1] & 255) << 16
        | (buffer[offset] & 255) << 24;
  }

  /**
   * Reads two bytes as a big-endian signed short, e.g. FF FE gives -2.
   */
  public static final short readShort(byte[] buffer, int offset) {
    return (short) ((buffer[offset + 1] & 255) | (buffer[offset] & 255) << 8);
  }

  /**
   * Shifts left until bit 31 is set, e.g. 12 (binary 1100) reaches it at index 28, giving 3. Both
   * 0 and 1 return 0.
   */
  public static final int highestSetBit(int value) {
    for (int index = 0; index < 32; ++index) {
      if ((value << index & -2147483648) != 0) {
        return 31 - index;
      }
    }

    return 0;
  }

  /**
   * Returns the index of the lowest set bit, e.g. 12 gives 2; 0 also returns 0.
   */
  public static final int lowestSetBit(int value) {
    int index;

    for (index = 0; index < 32; ++index) {
      if ((value >> index & 1) != 0) {
        return index;
      }
    }

    return 0;
  }

  /**
   * Java masks the shift count to five bits, so bit 33 tests bit 1.
   */
  public static final boolean isBitSet(int value, int bit) {
    return (value & 1 << bit) != 0;
  }

  /**
   * Returns null when the shared resources hold no image for the key.
   */
  public static final Image2D createImage2D(long key, int format) {
    Image image = BaseScreen.resources.getImage(key);
    return image == null ? null : new Image2D(format, image);
  }

  /**
   * Decodes one pack entry of size bytes starting at offset in streamBuffer and caches it under
   * the low 32 bits of key. Unknown types cache nothing. Type 9 recurses for each nested entry.
   */
  private final void createEntry(byte type, int offset, int size, long key) throws IOException {
    switch (type) {
      case 1:
        Image image = Image.createImage(streamBuffer, offset, size);
        cache.put(new IntKey((int) key), image);
        break;

      case 4:
      case 6:
      case 7:
        ObjectList model = new ObjectList();
        model.setData(streamBuffer, offset, size);
        cache.put(new IntKey((int) key), model);
        break;

      case 5:
        Object3D node = null;
        Group parent = null;
        Object3D[] roots = Loader.load(streamBuffer, offset);
        offset = 0;

        // Looks for the first root that contains an object with user id 1. That object is detached
        // from this root, which must be a Group, and cached on its own; with no match, the first
        // root is cached.
        while (offset < roots.length) {
          node = roots[offset].find(1);

          if (node != null) {
            parent = (Group) roots[offset];
            break;
          }

          offset += 1;
        }

        if (node != null) {
          parent.removeChild((Node) node);
        } else {
          node = roots[0];
        }

        assignUserId(node);
        cache.put(new IntKey((int) key), node);
        break;

      case 8:
        // 99 is the M3G RGBA format. Unlike readEntry, which parses these bytes with Loader, here
        // they are decoded as an lcdui Image; any failure leaves the key uncached.
        try {
          Image textureImage = Image.createImage(streamBuffer, offset, size);
          Image2D image2d = new Image2D(99, textureImage);
          cache.put(new IntKey((int) key), image2d);
        } catch (Exception exc) {}

        break;

      case 9:
        // A container skips a 4-byte header, then holds sub-entries laid out as [size int][key
        // int][type byte][size data bytes]. localOffset counts the bytes used from the container
        // start.
        int localOffset = 4;

        for (offset += 4; localOffset < size; ) {
          int entrySize = readInt(streamBuffer, offset);
          offset += 4;
          long entryKey = readInt(streamBuffer, offset);
          offset += 4;
          byte entryType = streamBuffer[offset];
          int dataStart = offset + 1;
          createEntry(entryType, dataStart, entrySize, entryKey);
          // E.g. a 23-byte container with one 10-byte sub-entry: 4 + 4 + 4 + 1 + 10 = 23, so the
          // loop ends.
          localOffset = (localOffset + 4) + 4 + 1 + entrySize;
          offset = dataStart + entrySize;
        }

        break;

      case 11:
        // Layout is [table byte count int][count/2 big-endian shorts][image bytes]. E.g. size 100
        // with an 8-byte table gives 4 frames and 100 - 4 - 8 = 88 image bytes.
        int frameTableSize = readInt(streamBuffer, offset);
        size -= 4;
        int tableStart = offset + 4;
        int i = 0;
        short[] frames = new short[frameTableSize / 2];

        for (offset = tableStart; i < frameTableSize / 2; i += 1) {
          frames[i] = readShort(streamBuffer, offset);
          offset += 2;
        }

        Image sheetImage = Image.createImage(streamBuffer, offset, size - frameTableSize);
        SpriteSheet tileSet = new SpriteSheet();
        tileSet.setup(sheetImage, frames);
        cache.put(new IntKey((int) key), tileSet);
        break;

      case 12:
        Object3D[] worlds = Loader.load(streamBuffer, offset);
        Object3D appearance = null;
        offset = 0;

        // Takes appearance 0 of the first child, which must be a Mesh, of the first root World
        // that contains an object with user id 0. With no match, null is passed to Hashtable.put,
        // which throws NullPointerException, and step counts that as a failed load.
        while (offset < worlds.length) {
          if (worlds[offset].find(0) != null) {
            appearance = ((Mesh) ((World) worlds[offset]).getChild(0)).getAppearance(0);
            break;
          }

          offset += 1;
        }

        cache.put(new IntKey((int) key), appearance);
        break;
    }
  }

  /**
   * Index into sequence of the entry that the next step call handles.
   */
  private int sequenceIndex;
  private DataInputStream packReader;
  private InputStream packStream;

  /**
   * A single mutable key whose field is overwritten before each cache lookup, so lookups allocate
   * nothing.
   */
  private IntKey lookupKey;
  private Hashtable cache;
  /**
   * Task slots, indexed by the low half of task-marker entries in sequence.
   */
  private Task[] tasks;

  /**
   * Shared 32000-byte scratch space used by readEntry type 1 and by loadTexts; type 1 entries
   * larger than this cannot be read.
   */
  public static byte[] loaderBuffer;
  /**
   * In stream mode, holds the whole pack file once streamLoaded is true.
   */
  private byte[] streamBuffer;

  /**
   * Stored by reference from load; appendSequence replaces it with a longer copy.
   */
  public long[] sequence;
  private boolean streamLoaded;
  private boolean streamMode;

  private static int taskSlotCount = 2;
  /**
   * User ids given out by assignUserId, counting up from here.
   */
  private static int nextUserId = 65535;
  public static long keyMask = -4294967296L;
  /**
   * The high-half value that marks a sequence entry as a task slot rather than a resource.
   */
  public static int taskMarker = -1;

  private static String packName = "M_3D";

  /**
   * Same entry formats and caching as createEntry, but read sequentially from in. Each case
   * consumes exactly entrySize bytes, so a container's nested reads stay aligned.
   */
  private final void readEntry(byte type, DataInputStream in, int entrySize, long cacheKey) throws IOException {
    int offset;

    switch (type) {
      case 1:
        in.readFully(loaderBuffer, 0, entrySize);
        Image image = Image.createImage(loaderBuffer, 0, entrySize);
        cache.put(new IntKey((int) cacheKey), image);
        break;

      case 5:
        offset = 0;
        byte[] nodeData = new byte[entrySize];
        in.readFully(nodeData);
        Object3D[] roots = Loader.load(nodeData, 0);
        Object3D node = null;
        Group parent = null;

        while (offset < roots.length) {
          node = roots[offset].find(1);

          if (node != null) {
            parent = (Group) roots[offset];
            break;
          }

          offset += 1;
        }

        if (node != null) {
          parent.removeChild((Node) node);
        } else {
          node = roots[0];
        }

        assignUserId(node);
        cache.put(new IntKey((int) cacheKey), node);
        break;

      case 6:
      case 7:
      case 4:
        byte[] modelData = new byte[entrySize];
        in.readFully(modelData);
        ObjectList model = new ObjectList();
        model.setData(modelData, 0, entrySize);
        cache.put(new IntKey((int) cacheKey), model);
        break;

      case 8:
        byte[] textureData = new byte[entrySize];
        in.readFully(textureData);
        Image2D image2d = (Image2D) Loader.load(textureData, 0)[0];
        cache.put(new IntKey((int) cacheKey), image2d);
        break;

      case 9:
        // Discards the 4-byte container header.
        in.readFully(new byte[4]);

        offset = 0 + 4;

        while (offset < entrySize) {
          int partSize = in.readInt();
          // The running offset is advanced before the sub-entry is read so the loop condition sees
          // the bytes it will consume.
          offset = (offset + 4) + 4 + 1 + partSize;
          long partKey = in.readInt();
          byte entryType = in.readByte();
          readEntry(entryType, in, partSize, partKey);
        }

        break;

      case 11:
        int frameTableSize = in.readInt();
        int size = entrySize - 4 - frameTableSize;
        byte[] frameData = new byte[frameTableSize];
        in.readFully(frameData);
        byte[] imageData = new byte[size];
        in.readFully(imageData);
        Image sheetImage = Image.createImage(imageData, 0, size);
        // entrySize is no longer needed, so it is reused as the frame counter.
        entrySize = 0;
        short[] frames = new short[frameTableSize / 2];

        while (entrySize < frameTableSize / 2) {
          frames[entrySize] = readShort(frameData, entrySize * 2);
          entrySize += 1;
        }

        SpriteSheet tileSet = new SpriteSheet();
        tileSet.setup(sheetImage, frames);
        cache.put(new IntKey((int) cacheKey), tileSet);
        break;

      case 12:
        byte[] appearanceData = new byte[entrySize];
        in.readFully(appearanceData);
        Object3D[] worlds = Loader.load(appearanceData, 0);
        Object3D appearance = null;
        offset = 0;

        while (offset < worlds.length) {
          if (worlds[offset].find(0) != null) {
            appearance = ((Mesh) ((World) worlds[offset]).getChild(0)).getAppearance(0);
            break;
          }

          offset += 1;
        }

        cache.put(new IntKey((int) cacheKey), appearance);
        break;
    }
  }

  /**
   * slot must be below taskSlotCount (2); a sequence entry whose high half is taskMarker and low
   * half is slot runs this task.
   */
  public final void addListener(int slot, Task task) {
    tasks[slot] = task;
  }

  public final void removeListener(int slot) {
    tasks[slot] = null;
  }

  /**
   * Like the other typed getters, this returns null when nothing is cached and throws
   * ClassCastException when the key holds another type.
   */
  public final Image getImage(long key) {
    lookupKey.key = (int) key;
    return (Image) cache.get(lookupKey);
  }

  public final Appearance getAppearance(long key) {
    lookupKey.key = (int) key;
    return (Appearance) cache.get(lookupKey);
  }

  public final SpriteSheet getTileSet(long key) {
    lookupKey.key = (int) key;
    return (SpriteSheet) cache.get(lookupKey);
  }

  public final ObjectList getData(long key) {
    lookupKey.key = (int) key;
    return (ObjectList) cache.get(lookupKey);
  }

  /**
   * Returns a deep duplicate of the cached Group. The copy gets a fresh id from assignUserId only
   * if its user id is still 1.
   */
  public final Group duplicateGroup(long key, int userId) {
    lookupKey.key = (int) key;
    Object3D original = (Group) cache.get(lookupKey);

    if (original != null) {
      Group copy = (Group) original.duplicate();
      assignUserId(copy);
      return copy;
    }

    return null;
  }

  /**
   * Returns 0 if an entry was removed, -1 if none was cached.
   */
  public final int removeEntry(long key) {
    lookupKey.key = (int) key;
    return cache.remove(lookupKey) != null ? 0 : -1;
  }

  /**
   * Gives 100 when idle (state 2). While loading it scales sequenceIndex to the last index, e.g.
   * length 5 at index 2 gives 100 / 4 * 2 = 50. With length 1, 100 / 0 is Infinity, times 0 is
   * NaN, and the cast yields 0.
   */
  public final int getProgress() {
    if (state == 2) {
      return 100;
    } else if (state == 6 && sequence.length > 0) {
      return (int) (100.0F / (float) (sequence.length - 1) * (float) sequenceIndex);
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

  /**
   * Only groups still carrying user id 1 are renumbered, so find(1) will not match them again.
   */
  private static void assignUserId(Object3D obj) {
    if (obj instanceof Group && ((Group) obj).getUserID() == 1) {
      obj.setUserID(nextUserId);
      nextUserId += 1;
    }
  }

  /**
   * sequence must already be set by load. Keys appended during loading are reached, because step
   * compares against the current length.
   */
  public final void appendSequence(long[] keys) {
    long[] extended = new long[sequence.length + keys.length];
    System.arraycopy(sequence, 0, extended, 0, sequence.length);
    System.arraycopy(keys, 0, extended, sequence.length, keys.length);
    sequence = extended;
  }

  /**
   * Afterwards tasks and cache are null, so other instance methods throw until init runs again;
   * state is left unchanged.
   */
  public final int release() {
    for (int index = 0; index < tasks.length; index += 1) {
      tasks[index] = null;
    }

    tasks = null;
    cache = null;
    return 0;
  }

  public final int load(long[] keys) {
    // Equivalent to state == 2: loading starts only from idle, and a load already in progress is
    // refused with -1.
    if (state != 0 && state == 2) {
      collectGarbage();
      sequence = keys;
      sequenceIndex = 0;
      state = 6;
      return 0;
    }

    return -1;
  }

  /**
   * Must run before any other instance method; it leaves the loader idle (state 2).
   */
  public final int init() {
    tasks = new Task[taskSlotCount];
    cache = new Hashtable(128);
    loaderBuffer = new byte[32000];
    streamMode = false;
    lookupKey = new IntKey(0);
    state = 2;
    retryCount = 3;
    return 0;
  }

  /**
   * Attempts left for the current entry in step; reset to 3 per entry, giving four attempts in
   * all.
   */
  private int retryCount;

  /**
   * Task-marker entries are skipped because their low half is a slot index, not a cache key.
   */
  public final int unloadEntries(long[] keys) {
    int index = 0;

    while (index < keys.length) {
      if ((int) (keys[index] >> 32) != taskMarker) {
        removeEntry(keys[index]);
      }

      index += 1;
    }

    return 0;
  }

  /**
   * Returns record 1 of the named store, or null if the store is missing or any record-store call
   * fails.
   */
  public static byte[] readStore(String name) {
    RecordStore store = null;
    byte[] data;

    try {
      store = RecordStore.openRecordStore(name, false);
      store.getNumRecords();
      store.getRecordSize(1);
      data = store.getRecord(1);
      store.closeRecordStore();
      return data;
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
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (RecordStoreException exc) {}
    }
  }

  /**
   * A store that does not exist counts as deleted.
   */
  public static boolean deleteStore(String name) {
    try {
      RecordStore.deleteRecordStore(name);
      return true;
    } catch (RecordStoreNotFoundException exc) {
      return true;
    } catch (RecordStoreException exc) {
      return false;
    }
  }

  public static boolean storeExists(String name) {
    RecordStore store;

    try {
      store = RecordStore.openRecordStore(name, false);
      store.closeRecordStore();
      return true;
    } catch (RecordStoreNotFoundException exc) {
      return false;
    } catch (RecordStoreException exc) {
      return false;
    } catch (IllegalArgumentException exc) {
      return false;
    }
  }

  /**
   * Replaces the store with a new one holding data as its only record, so readStore returns it as
   * record 1. data must be non-null; a failed save may leave the old store already deleted.
   */
  public final boolean saveStore(String name, byte[] data) {
    RecordStore store = null;

    try {
      if (storeExists(name)) {
        RecordStore.deleteRecordStore(name);
      }

      store = RecordStore.openRecordStore(name, true);
      store.addRecord(data, 0, data.length);
      store.closeRecordStore();
      return true;
    } catch (RecordStoreException exc) {
      try {
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (RecordStoreException e) {}
      return false;
    } catch (IllegalArgumentException exc) {
      return false;
    }
  }

  /**
   * Enabling allocates a buffer of size bytes, which must be at least the pack's length; disabling
   * discards it. Either way the next step reloads the pack when streaming.
   */
  public final void setStreamMode(boolean streamMode, int size) {
    this.streamMode = streamMode;
    this.streamBuffer = !this.streamMode ? null : new byte[size];
    this.streamLoaded = false;
  }

  /**
   * language indexes the seven codes below. The file is read with a single read into loaderBuffer,
   * which can return fewer bytes than the file holds, and if the file is missing the buffer keeps
   * older contents. Parsing stops silently at the first exception, leaving later texts unchanged.
   */
  public final void loadTexts(Renderer[] texts, int language, int textCount) {
    String fileName = "";
    InputStream textStream;
    DataInputStream dataStream;

	String languageCodes[] =
	{
		"en", "fr", "it", "de", "es", "nl", "pt"
	};

    fileName = "cUItext_" + languageCodes[language] + ".bin";

    byte[] textBuffer = SceneResourceLoader.loaderBuffer;

    try {
      textStream = this.getClass().getResourceAsStream("/res/" + fileName);

      if (null != textStream) {
        dataStream = new DataInputStream(textStream);

        if (null != dataStream) {
          dataStream.read(textBuffer);
          dataStream.close();
        }
      }
    } catch (Exception ignored) {}

    short textLen = 0; //a lekopiralt szovegek hossza

    //index tomb feltoltese
    try {
      short highByte;
      short lowByte;
      int ofs = 0;

      for (int i = 0; i < textCount; i++) {
        // Each text is a 2-byte little-endian length followed by its bytes, e.g. 05 00 gives 5.
        // This is the reverse of readShort's byte order.
        lowByte = (short) (textBuffer[ofs] & 0xFF);
        highByte = (short) (textBuffer[ofs + 1] & 0xFF);
        highByte = (short) (highByte << 8);

        textLen = (short) (lowByte + highByte);

        ofs += (2);

        texts[i] = new Renderer(textBuffer, ofs, textLen);
        ofs += (textLen);
      }
    } catch (Exception ignored) {}
  }

  /**
   * Handles one sequence entry per call and returns 0 while loading, or -1 after four failed
   * attempts with sequenceIndex unchanged, so a later call retries the same entry. Calls made
   * outside state 6 do nothing.
   */
  public final int step() {
    if (state == 6) {
      // A pending cancel steps back past task-marker entries to the previous resource and uncaches
      // it, so it is loaded again.
      if (BaseScreen.cancelRequested && sequenceIndex > 0) {
        sequenceIndex -= 1;

        while ((int) (sequence[sequenceIndex] >> 32) == taskMarker) {
          sequenceIndex -= 1;

          if (sequenceIndex == 0) {
            break;
          }
        }

        removeEntry(sequence[sequenceIndex]);
        BaseScreen.cancelRequested = false;
      }

      // high 32 bits of a sequence entry hold the file offset, low 32 bits the cache key
      long cacheKey = sequence[sequenceIndex];
      int offset;

      // Task-marker entries have a high half of -1, so they are negative and never loaded here;
      // key 0 is skipped too.
      if (cacheKey > 0L) {
        lookupKey.key = (int) cacheKey;

        if (!cache.containsKey(lookupKey)) {
          // The whole pack is copied byte by byte into streamBuffer only once per setStreamMode; a
          // failure leaves streamLoaded false, so the next call tries again.
          if (streamMode && !streamLoaded) {
            try {
              packStream = this.getClass().getResourceAsStream("/res/" + packName + ".spg");
              offset = 0;
              int dataByte;

              do {
                dataByte = packStream.read();

                if (dataByte == -1) {
                  break;
                }

                streamBuffer[offset] = (byte) dataByte;
                offset += 1;
              }
              while (true);

              packStream.close();
              streamLoaded = true;
            } catch (Exception exception) {}
          }

          int entrySize;
          long entryKey;
          byte entryType;
          offset = 0;
          System.gc();
          retryCount = 3;

          // Success means the cache now holds the entry under this low half. The key stored in the
          // pack must therefore equal the sequence entry's low half, or every attempt fails.
          while (offset == 0) {
            try {
              if (!streamMode) {
                packStream = this.getClass().getResourceAsStream("/res/" + packName + ".spg");

                if (packStream != null) {
                  packReader = new DataInputStream(packStream);
                  // The high half is the entry's byte offset in the pack. Each attempt reopens the
                  // resource to reach that offset.
                  packReader.skip((int) (cacheKey >> 32));
                  entrySize = packReader.readInt();
                  entryKey = packReader.readInt();
                  entryType = packReader.readByte();
                  readEntry(entryType, packReader, entrySize, entryKey);
                  packStream.close();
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
                if (!streamMode && packStream != null) {
                  packStream.close();
                }
              } catch (IOException e) {}
            }

            lookupKey.key = (int) cacheKey;

            if (cache.get(lookupKey) != null) {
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

      // A cancel arriving during the load uncaches the entry just loaded and steps back, so the
      // increment below returns to the same entry.
      if (BaseScreen.cancelRequested) {
        removeEntry(sequence[sequenceIndex]);
        collectGarbage();
        sequenceIndex -= 1;
        BaseScreen.cancelRequested = false;
      }

      sequenceIndex += 1;

      if (sequenceIndex != sequence.length) {
        nextKey = sequence[sequenceIndex];

        // A task marker right after a resource runs that slot's task with the resource's full
        // sequence value, then is stepped over; exceptions from the task are ignored.
        if ((int) (nextKey >> 32) != taskMarker) {
          return 0;
        }

        Task task = tasks[(int) nextKey];

        try {
          task.execute(cacheKey);
        } catch (Exception exception) {}

        System.gc();
        sequenceIndex += 1;

        if (sequenceIndex != sequence.length) {
          return 0;
        }
      }

      // Reaching the end of sequence returns the loader to idle, where getProgress reports 100.
      state = 2;
      collectGarbage();
    }

    return 0;
  }
}
