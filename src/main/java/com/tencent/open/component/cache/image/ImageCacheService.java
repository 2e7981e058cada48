/*
 * Loads local images, GIFs and video thumbnails as Drawables, keeping decoded results in a memory
 * cache and raw bytes in an on-disk blob cache. A caller's path and Options form an Entry, which
 * maps through a weak cache to an ImageEntry holding the chosen sample size and cover flag. That
 * ImageEntry is the key for the memory cache, the in-flight futures and the waiting listeners.
 * get() answers from memory or hands the work to the thread pool, where concurrent requests for
 * the same ImageEntry share one decode and every waiting listener is told when it ends. getSync()
 * runs the same request on the caller's thread, and the cancel and clear methods tear down pending
 * work and cached images.
 */
package com.tencent.open.component.cache.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.open.component.cache.CacheManager;
import com.tencent.open.component.cache.common.BlobCache;
import com.tencent.open.component.cache.common.BytesBufferPool;
import com.tencent.open.component.cache.common.FastLruCache;
import com.tencent.open.component.cache.common.WeakCache;
import com.tencent.open.component.cache.image.image.BitmapImage;
import com.tencent.open.component.cache.image.image.GifImage;
import com.tencent.open.component.cache.image.image.Image;
import com.tencent.open.component.cache.image.request.BitmapRequest;
import com.tencent.open.component.cache.image.request.GifRequest;
import com.tencent.open.component.cache.image.request.ImageRequest;
import com.tencent.open.component.cache.image.request.VideoThumbnailRequest;
import com.tencent.open.component.media.MediaFile;
import com.tencent.open.component.thread.Future;
import com.tencent.open.component.thread.FutureListener;
import com.tencent.open.component.thread.ThreadPool;
import com.tencent.open.component.utils.AssertUtil;
import com.tencent.open.component.utils.DecodeUtils;
import com.tencent.open.component.utils.MultiHashMap;
import com.tencent.open.component.utils.PlatformUtil;
import com.tencent.open.component.utils.SecurityUtil;
import com.tencent.open.component.widget.drawable.GifDrawable;
import com.tencent.open.component.widget.drawable.ImageDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 获取图片服务，用于创建和获取图片的Drawable，内置图片解码器和本地缓存
 */
public class ImageCacheService {

    private static final int MEGABYTE = 1024 * 1024;

    /* The amount residual value of the memory for local cache of decoded images */
    private static final int IMAGE_UPPER_SIZE_MIN = 10 * MEGABYTE;
    /**
     * Fraction of the heap allowed for one decoded image; a 64 MB heap gives about 12.8 MB, and
     * the result is never below the 10 MB minimum above.
     */
    private static final float IMAGE_UPPER_SIZE_FRACTOR = 0.2f;

    /* The amount ideal value of the memory for local cache of decoded images */
    private static final float MEMORY_FACTOR = 0.125f;
    /**
     * These two factors size the memory cache: with a 64 MB heap the constructor passes 8 MB and
     * 16 MB to ImageCache.
     */
    private static final float MEMORY_REF_FACTOR = 0.25f;

    /**
     * Bytes per pixel that checkImageSize assumes when it estimates the size of a decoded bitmap.
     */
    private static final int DEFAULT_BYTES_PER_PIXEL = 4;
    /**
     * Used both for bounds-only decoding and for every BitmapRequest and GifRequest built in
     * createRequest.
     */
    private static final Bitmap.Config DEFAULT_DECODE_CONFIG = Bitmap.Config.RGB_565;

    /**
     * computeSampleSize halves a power-of-two sample size when the rounding overshot the wanted
     * scale by more than 1.2 times and the halved image is still estimated under 2 MB.
     */
    private static final int PREFER_QUALITY_UPPER_SIZE = 2 * MEGABYTE;
    private static final float PREFER_QUALITY_LOWER_SCALE_RATIO = 1.2f;

    /**
     * Compared case-insensitively with the MIME type that bounds decoding reports, in isGif.
     */
    private static final String MIME_TYPE_GIF = "image/gif";

    // default decode buffer size
    private static final int BYTESBUFFER_SIZE = 200 * 1024;
    /**
     * Static, so shared by every request through mRequestCallback: four reusable decode buffers of
     * 204800 bytes each, which requests obtain and hand back.
     */
    private static final int BYTESBUFFER_POOL_SIZE = 4;
    private static final BytesBufferPool sBytesBufferPool = new BytesBufferPool(
            BYTESBUFFER_POOL_SIZE, BYTESBUFFER_SIZE);

    // default decode options capacity
    private static final int DECODE_OPTIONS_CAPACITY = 1000;
    /**
     * Bounds-only decode results keyed by path, length and modification time, capped at 1000
     * entries, so isGif and computeSampleSize do not reopen the same unchanged file.
     */
    private static final FastLruCache<DecodeEntry, BitmapFactory.Options> sDecodedOptions =
            new FastLruCache<DecodeEntry, BitmapFactory.Options>(DECODE_OPTIONS_CAPACITY);

    /**
     * Matches ImageEntry keys by path alone, so clear(String) also matches cached variants of a
     * file that differ in sample size or flags.
     */
    static final ImageCache.Matcher<ImageEntry> sImageEntryMatcher = new ImageCache.Matcher<ImageEntry>() {
        @Override
        public boolean match(ImageEntry entry1, ImageEntry entry2) {
            if (entry1 == entry2) return true;
            if (entry1 == null || entry2 == null) return false;
            return equalsStr(entry1.mPath, entry2.mPath);
        }

        private boolean equalsStr(String path1, String path2) {
            return path1 == path2 || (path1 != null && path1.equals(path2));
        }
    };

    // heap size in MB used when the memory class can't be queried
    private static final int DEFAULT_HEAP_SIZE = 16;

    // blob cache settings
    private static final String BLOB_CACHE_FILE = "img";
    /**
     * Settings handed to CacheManager for the disk cache named img: at most 2500 entries and 100
     * MB.
     */
    private static final int BLOB_CACHE_MAX_ENTRIES = 2500;
    private static final int BLOB_CACHE_MAX_BYTES = 100 * MEGABYTE;
    private static final int BLOB_CACHE_VERSION = 1;

    // instance of blob cache
    private BlobCache mBlobCache;

    // lock for blob cache
    private final Object mBlobLock = new Object();

    /**
     * Created lazily by getInstance; only the Context passed on the first call is used.
     */
    private static ImageCacheService sInstance;

    private final ThreadPool mThreadPool;
    private final Context mContext;
    /**
     * Decoded images keyed by ImageEntry; read by get, getSync and the request callback, and
     * written when a decode yields a valid image.
     */
    private final ImageCache<ImageEntry> mLocalCache;
    /**
     * Maps a caller's path-plus-Options Entry to the ImageEntry computed for it, so the
     * disk-reading sample-size work is skipped while that mapping is kept.
     */
    private final WeakCache<Entry, ImageEntry> mEntryCache;

    /**
     * In-flight load per ImageEntry, guarded by synchronizing on the map itself, so cancel can
     * reach the Future that get submitted.
     */
    private final HashMap<ImageEntry, Future> mFutures = new HashMap<ImageEntry, Future>();
    /**
     * Listeners waiting on each ImageEntry, guarded by the map's own lock; the first listener
     * added for a key is the one that starts the load.
     */
    private final MultiHashMap<ImageEntry, ImageCacheListener> mPendingListeners =
            new MultiHashMap<ImageEntry, ImageCacheListener>();

    /**
     * Upper bound in bytes for one decoded image; computeSampleSize keeps doubling the sample size
     * until the estimate fits it.
     */
    private final int mImageUpperSize;

    private ImageCacheService(Context context) {
        mEntryCache = new WeakCache<Entry, ImageEntry>();
        // Keeps the application Context so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mThreadPool = ThreadPool.getInstance();
        final ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        final int memoryClass = PlatformUtil.version() >= 5 ? am.getMemoryClass() : DEFAULT_HEAP_SIZE;
        // getMemoryClass gives the heap limit in megabytes, or 16 is assumed. With 64 this gives
        // heapSize 67108864, cache sizes 8388608 and 16777216, and mImageUpperSize max(13421772.8,
        // 10485760), cast to 13421772.
        final float heapSize = memoryClass * MEGABYTE;
        mLocalCache = new ImageCache<ImageEntry>((int) (heapSize * MEMORY_FACTOR), (int) (heapSize * MEMORY_REF_FACTOR));
        mImageUpperSize = (int) Math.max(heapSize * IMAGE_UPPER_SIZE_FRACTOR, IMAGE_UPPER_SIZE_MIN);
        // Opens the disk cache now; if that yields null, getBlobCache and putBlobCache retry it
        // when next used.
        retrieveBlobCache(context);
    }

    /**
     * Returns the shared service, creating it under the class lock; the second check inside the
     * lock makes two racing first callers build only one instance.
     */
    public static ImageCacheService getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ImageCacheService.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new ImageCacheService(context);
            return sInstance;
        }
    }

    /**
     * 获取图片的Drawable，这个方法内部会缓存处理后的图片，若能从内存中返回图片则直接返回，反之会使用listener异步回调
     *
     * @param imagePath     本地图片路径
     * @param cacheListener 加载图片后的异步回调接口
     * @param options       {@code ImageCacheService.Options} 参数
     * @return 图片存在于内存，且解码成功则返回Drawable，反之返回null
     */
    public Drawable get(String imagePath, ImageCacheListener cacheListener, Options options) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        // Fast path on the calling thread: only memory lookups happen here, so a hit returns a
        // Drawable at once with no disk access.
        final Entry entry = generateEntry(imagePath, options);
        final ImageEntry cachedEntry = mEntryCache.get(entry);
        if (cachedEntry != null) {
            final Image image = mLocalCache.get(cachedEntry);
            if (isImageValid(image)) {
                return createDrawable(cachedEntry, image);
            }
        }
        // Without a listener there is no one to receive an async result, so no load is started.
        if (cacheListener == null) {
            return null;
        }
        // Selects thread-pool level 3 instead of 2 for both the outer job and the decode request
        // it submits.
        final boolean priority = options == null ? Options.DEFAULT_PRIORITY : options.priority;
        ThreadPool.getInstance().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext context) {
                context.setMode(0);
                final ImageEntry imageEntry;
                final ImageEntry originalEntry = mEntryCache.get(entry);
                if (originalEntry != null) {
                    imageEntry = originalEntry;
                } else {
                    // Built on the pool thread because generateImageEntry decodes image bounds
                    // from disk.
                    imageEntry = generateImageEntry(entry.mPath, entry.mOptions);
                }
                // The file check comes before the mapping is stored, so a missing or empty file
                // never leaves an entry in mEntryCache.
                if (!isFileValid(entry.mPath)) {
                    notifyImageLoadFailed(imageEntry, cacheListener, new FileNotFoundException(
                            "file: " + entry.mPath + " doesn't exist or is not a file!"));
                    return null;
                }
                if (originalEntry == null) {
                    mEntryCache.put(entry, imageEntry);
                }
                // Memory is checked again because another load may have filled it after the fast
                // path in get ran.
                final Image image = mLocalCache.get(imageEntry);
                if (isImageValid(image)) {
                    notifyImageLoadSucceed(imageEntry, cacheListener, createDrawable(imageEntry, image));
                    return null;
                }
                // Only the first listener for this ImageEntry starts a request; later ones join
                // the list and are notified by that request's FutureListener.
                final boolean shouldLoad = addPendingListener(imageEntry, cacheListener);
                if (!shouldLoad) {
                    return null;
                }
                Future future = mThreadPool.submit(createRequest(imageEntry), new FutureListener<ImageResult>() {
                    @Override
                    public void onFutureDone(Future<ImageResult> future) {
                        // The future is removed first, so cancel no longer finds a load that has
                        // finished.
                        synchronized (mFutures) {
                            mFutures.remove(imageEntry);
                        }
                        ImageResult result = future.get();
                        Image image = result == null ? null : result.getResult();
                        // Takes every waiting listener at once; after this, a new get for the same
                        // ImageEntry sees an empty list and starts a load of its own.
                        Collection<ImageCacheListener> listeners =
                                collectPendingListener(imageEntry, null);
                        if (isImageValid(image)) {
                            // A valid image is cached even when the future was cancelled, but then
                            // no listener is told, because cancel has already sent onCanceled.
                            mLocalCache.put(imageEntry, image);
                            if (future.isCancelled()) {
                                return;
                            }
                            notifyImageLoadSucceed(imageEntry, listeners,
                                    createDrawable(imageEntry, image));
                        } else {
                            if (future.isCancelled()) {
                                return;
                            }
                            notifyImageLoadFailed(imageEntry, listeners,
                                    result == null ? null : result.getException());
                        }

                    }
                }, priority ? 3 : 2);
                // Stored only after submission, so cancel can find this Future only once the put
                // has run.
                synchronized (mFutures) {
                    mFutures.put(imageEntry, future);
                }
                return null;
            }
        }, priority ? 3 : 2);
        return null;
    }

    /**
     * 同步获取图片的Drawable，这个方法内部会缓存处理后的图片及其缓存，若能从内存中返回图片则直接返回，反之会同步解码
     *
     * @param imagePath 本地图片路径
     * @param options   {@code ImageCacheService.Options} 参数
     * @return 图片存在于内存，且解码成功则返回Drawable，反之返回null
     */
    public Drawable getSync(String imagePath, Options options) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        final Entry entry = generateEntry(imagePath, options);
        final ImageEntry originalEntry = mEntryCache.get(entry);
        // Unlike get, this may read the file's bounds on the caller's thread and skips the
        // pending-listener sharing, so two concurrent calls can decode the same image twice.
        final ImageEntry imageEntry = originalEntry != null ? originalEntry : generateImageEntry(imagePath, options);
        final Image image = mLocalCache.get(imageEntry);
        if (isImageValid(image)) {
            return createDrawable(imageEntry, image);
        }
        if (!isFileValid(imagePath)) {
            return null;
        }
        if (originalEntry == null) {
            mEntryCache.put(entry, imageEntry);
        }
        final ImageRequest request = createRequest(imageEntry);
        // Runs the whole request on this thread with the stub job context; a null result or failed
        // decode makes createDrawable return null.
        final ImageResult result = request.run(ThreadPool.JOB_CONTEXT_STUB);
        Image decodedImage = result != null ? result.getResult() : null;
        if (isImageValid(decodedImage)) {
            mLocalCache.put(imageEntry, decodedImage);
        }
        return createDrawable(imageEntry, decodedImage);
    }

    /**
     * 取消某文件的异步图片加载工作
     *
     * @param imagePath 本地图片路径
     * @param listener  异步回调接口
     * @param options   {@code ImageCacheService.Options} 参数
     */
    public void cancel(String imagePath, ImageCacheListener listener, Options options) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        final Entry entry = generateEntry(imagePath, options);
        final ImageEntry originalEntry = mEntryCache.get(entry);
        // With no cached mapping, an ImageEntry is rebuilt only for a usable file, because get
        // never submits a load for a missing or empty one.
        final ImageEntry imageEntry = originalEntry != null ? originalEntry : (isFileValid(imagePath) ?
                generateImageEntry(imagePath, options) : null);
        if (imageEntry == null) {
            return;
        }
        List<ImageCacheListener> listenerList = new ArrayList<ImageCacheListener>();
        // The list receives this listener only if it was actually waiting, so a repeated cancel
        // sends no second onCanceled.
        boolean shouldCancel = removePendingListener(imageEntry, listener, listenerList);
        // shouldCancel is true only when this removal emptied a non-empty list; while other
        // listeners still wait, the load keeps running.
        if (shouldCancel) {
            // No listener waits for this load any more, so drop its future.
            Future future;
            synchronized (mFutures) {
                future = mFutures.remove(imageEntry);
            }
            if (future != null) {
                future.cancel();
            }
        }
        notifyImageLoadCanceled(imageEntry, listenerList);
    }

    /**
     * 取消所有异步图片加载工作
     */
    public void cancel() {
        // Listeners are detached first; a load finishing afterwards finds an empty list and
        // notifies no one, and every detached listener gets onCanceled below.
        MultiHashMap<ImageEntry, ImageCacheListener> listenerMap =
                collectAllPendingListener(null);

        ArrayList<Future> futures;
        synchronized (mFutures) {
            // Futures are copied and cleared under the lock and cancelled outside it, so no
            // Future.cancel call runs while mFutures is held.
            futures = mFutures.isEmpty() ? null : new ArrayList<Future>(mFutures.values());
            mFutures.clear();
        }

        if (futures != null) {
            for (Future future : futures) {
                if (future == null) continue;
                future.cancel();
            }
        }

        if (listenerMap != null) {
            for (ImageEntry entry : listenerMap.keySet()) {
                if (entry == null) continue;
                notifyImageLoadCanceled(entry, listenerMap.get(entry));
            }
        }
    }

    /**
     * 清理某文件的已加载图片，出错时调用
     *
     * @param imagePath 加载失败的文件路径
     */
    public void clear(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // Options are null because sImageEntryMatcher compares paths only; the sample size
        // computed here plays no part in the match.
        ImageEntry imageEntry = generateImageEntry(imagePath, null);
        mLocalCache.remove(imageEntry, sImageEntryMatcher);
    }

    /**
     * 清理所有的已加载图片，出错时调用
     */
    public void clear() {
        // Pending loads are cancelled and their listeners told before the memory cache is emptied.
        cancel();
        mLocalCache.clear();
    }

    /**
     * Only an OutOfMemoryError gets a reaction: the decoded-image cache is emptied, two
     * collections are requested and true is returned; any other throwable, or null, yields false.
     */
    private boolean handleException(Throwable t) {
        if (t == null) {
            return false;
        }
        if (t instanceof OutOfMemoryError) {
            mLocalCache.clear();
            System.gc();
            System.gc();
            return true;
        }
        return false;
    }

    /**
     * Each notify method does nothing for a null entry or listener collection, skips null
     * listeners and reports imageEntry.mPath as the path.
     */
    private void notifyImageLoadSucceed(ImageEntry imageEntry, Collection<ImageCacheListener> listeners, Drawable d) {
        if (imageEntry == null || listeners == null) {
            return;
        }
        String path = imageEntry.mPath;
        for (ImageCacheListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onSucceed(path, d);
        }
    }

    /**
     * Single-listener form, used from get's job for a memory hit found after the fast path.
     */
    private void notifyImageLoadSucceed(ImageEntry imageEntry, ImageCacheListener listener, Drawable d) {
        if (imageEntry == null || listener == null) {
            return;
        }
        String path = imageEntry.mPath;
        listener.onSucceed(path, d);
    }

    private void notifyImageLoadFailed(ImageEntry imageEntry, Collection<ImageCacheListener> listeners, Throwable e) {
        if (imageEntry == null || listeners == null) {
            return;
        }
        String path = imageEntry.mPath;
        for (ImageCacheListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onFailed(path, e);
        }
    }

    /**
     * Used from get's job when the file is missing or empty, with a FileNotFoundException naming
     * the path.
     */
    private void notifyImageLoadFailed(ImageEntry imageEntry, ImageCacheListener listener, Throwable e) {
        if (imageEntry == null || listener == null) {
            return;
        }
        String path = imageEntry.mPath;
        listener.onFailed(path, e);
    }

    private void notifyImageLoadCanceled(ImageEntry imageEntry, Collection<ImageCacheListener> listeners) {
        if (imageEntry == null || listeners == null) {
            return;
        }
        String path = imageEntry.mPath;
        for (ImageCacheListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onCanceled(path);
        }
    }

    // return should load or not
    private boolean addPendingListener(ImageEntry key, ImageCacheListener listener) {
        // Returns true only when the key had no listeners before this add: the first caller sees
        // size 0 and loads, a second sees 1 and waits. A null listener is never stored.
        if (listener == null) return false;
        synchronized (mPendingListeners) {
            int oldSize = mPendingListeners.sizeOf(key);
            mPendingListeners.add(key, listener);
            return oldSize == 0;
        }
    }

    // return should cancel or not
    private boolean removePendingListener(ImageEntry key, ImageCacheListener listener,
                                          Collection<ImageCacheListener> out) {
        // Clears out, then adds the listener to it only if removeValue found it. Returns true only
        // when the key had listeners before and has none now; removing one of two listeners
        // returns false.
        if (listener == null) return false;
        synchronized (mPendingListeners) {
            int oldSize = mPendingListeners.sizeOf(key);
            if (out != null) {
                out.clear();
            }
            if (mPendingListeners.removeValue(key, listener) && out != null) {
                out.add(listener);
            }
            return oldSize > 0 && mPendingListeners.sizeOf(key) == 0;
        }
    }

    /**
     * Removes the key's whole list under the lock. With a non-null out, out is cleared, filled and
     * returned; with null out, the removed collection is returned, which may be null when no one
     * waited.
     */
    private Collection<ImageCacheListener> collectPendingListener(ImageEntry key, Collection<ImageCacheListener> out) {
        Collection<ImageCacheListener> listeners;
        synchronized (mPendingListeners) {
            listeners = mPendingListeners.remove(key);
        }
        if (out != null) {
            out.clear();
            if (listeners != null) {
                out.addAll(listeners);
            }
        }
        return out != null ? out : listeners;
    }

    /**
     * With null out and nothing pending this returns null; otherwise every key and listener is
     * copied into out, created if needed, and mPendingListeners is emptied under the same lock.
     */
    private MultiHashMap<ImageEntry, ImageCacheListener> collectAllPendingListener(MultiHashMap<ImageEntry, ImageCacheListener> out) {
        synchronized (mPendingListeners) {
            if (out != null) {
                out.clear();
            }
            if (mPendingListeners.isEmpty()) {
                return out;
            }
            out = out == null ? new MultiHashMap<ImageEntry, ImageCacheListener>() : out;
            out.putAll(mPendingListeners);
            mPendingListeners.clear();
        }
        return out;
    }

    private int computeSampleSize(String imgPath, Options options) {
        int clipX = options == null ? Options.DEFAULT_CLIP_WIDTH : options.clipWidth;
        int clipY = options == null ? Options.DEFAULT_CLIP_HEIGHT : options.clipHeight;
        boolean preferQuality = options == null ? Options.DEFAULT_PREFER_QUALITY : options.preferQuality;
        // A clip size of zero or less means no limit on that side, so that side alone never
        // triggers scaling.
        clipX = clipX <= 0 ? Integer.MAX_VALUE : clipX;
        clipY = clipY <= 0 ? Integer.MAX_VALUE : clipY;
        BitmapFactory.Options decodeOptions;
        // When bounds cannot be read, the image is decoded at full size.
        if ((decodeOptions = decodeBounds(imgPath)) == null) {
            return 1;
        }
        int imageWidth = decodeOptions.outWidth;
        int imageHeight = decodeOptions.outHeight;
        float scaleFactor = 1f;
        if (clipX < imageWidth || clipY < imageHeight) {
            float scaleX, scaleY;
            // For ordinary clip sizes this branch puts the smaller width or height ratio in
            // scaleX. Example: image 1000x600, clip 200x200 gives 120000 against 200000, so scaleX
            // = 600/200 = 3 and scaleY = 1000/200 = 5.
            if (clipX * imageHeight > clipY * imageWidth) {
                scaleX = (float) imageWidth / clipX;
                scaleY = (float) imageHeight / clipY;
            } else {
                scaleX = (float) imageHeight / clipY;
                scaleY = (float) imageWidth / clipX;
            }
            // preferQuality scales by the smaller ratio, so it reduces less; otherwise the
            // geometric mean is used, sqrt(3*5) ≈ 3.87 in the example. Results below 1 are raised
            // to 1, so an image is never enlarged.
            scaleFactor = preferQuality ? scaleX : (float) Math.sqrt(scaleX * scaleY);
            scaleFactor = scaleFactor < 1f ? 1f : scaleFactor;
        }
        int sampleSize = 1;
        // Rounds up to a power of two: 3.87 becomes 4, and so does 3.
        while (scaleFactor > sampleSize) {
            sampleSize <<= 1;
        }
        if (sampleSize > 1) {
            float toTestScaleFactor = PREFER_QUALITY_LOWER_SCALE_RATIO;
            // Example: a scale of 3 rounds to 4, and 4/3 ≈ 1.33 exceeds 1.2; the halved estimate
            // 1000*600/2*4 = 1200000 bytes fits, so 2 is used. A scale of 3.87 gives 4/3.87 ≈ 1.03
            // and stays at 4.
            if (sampleSize / scaleFactor > toTestScaleFactor && checkImageSize(imageWidth, imageHeight,
                    sampleSize >> 1, PREFER_QUALITY_UPPER_SIZE)) {
                sampleSize >>= 1;
            }
        }
        // Doubles until the estimate fits both mImageUpperSize and the memory cache's maxSize.
        // Example with no clip, a 4000x3000 image and an 8388608-byte limit: 48000000, 24000000,
        // 12000000, then 6000000 at sample size 8.
        while (!checkImageSize(imageWidth, imageHeight, sampleSize, mImageUpperSize)) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    /**
     * Estimates bytes as width*height divided once by the sample size, times 4, against the
     * smaller of the limit and the cache's maxSize; a limit of zero or less accepts any size, and
     * a sample size below 1 counts as 1.
     */
    private boolean checkImageSize(int imageWidth, int imageHeight, float sampleSize, int upperLimit) {
        if (upperLimit <= 0) {
            return true;
        }
        sampleSize = sampleSize >= 1 ? sampleSize : 1;
        final int estimatedSize = (int) ((imageHeight * imageWidth) / sampleSize) * DEFAULT_BYTES_PER_PIXEL;
        final int targetSize = Math.min(mLocalCache.maxSize(), upperLimit);
        return estimatedSize <= targetSize;
    }

    private static Entry generateEntry(String imgPath, Options options) {
        return new Entry(imgPath, options);
    }

    /**
     * postCover stays true when justCover is requested; otherwise it is false only for videos and
     * GIFs, so a JPEG with justCover false still gets true. Videos always get sample size 1.
     */
    private ImageEntry generateImageEntry(String imgPath, Options options) {
        final boolean justCover = options == null ? Options.DEFAULT_JUST_COVER : options.justCover;
        final boolean postCover = !justCover ? !supportMoreThanCover(imgPath) : justCover;
        final int sampleSize = supportSampleSize(imgPath) ? computeSampleSize(imgPath, options) : 1;
        ImageEntry entry = new ImageEntry(imgPath, sampleSize, postCover);
        entry.setExtraOptions(options);
        return entry;
    }

    /**
     * Videos always get a thumbnail request; a GIF gets a GifRequest only when mJustCover is
     * false, and anything else, a GIF cover included, goes to BitmapRequest. All of them share
     * mRequestCallback.
     */
    private ImageRequest createRequest(ImageEntry imageEntry) {
        if (isVideo(imageEntry.mPath)) {
            return new VideoThumbnailRequest(mContext, imageEntry, mRequestCallback);
        }
        if (imageEntry.mJustCover == false && isGif(imageEntry.mPath)) {
            return new GifRequest(imageEntry, mRequestCallback, DEFAULT_DECODE_CONFIG);
        }
        return new BitmapRequest(imageEntry, mRequestCallback, DEFAULT_DECODE_CONFIG);
    }

    private static Drawable createDrawable(final ImageEntry entry, Image image) {
        if (!isImageValid(image)) {
            return null;
        }
        if (image instanceof BitmapImage) {
            BitmapImage bmpImage = (BitmapImage) image;
            int clipX = entry.mClipWidth;
            int clipY = entry.mClipHeight;
            // Clip sizes reach ImageDrawable only when the image was downsampled; a bitmap at
            // sample size 1 gets -1, -1.
            if (entry.mSampleSize <= 1) {
                clipX = -1;
                clipY = -1;
            }
            return new ImageDrawable(bmpImage.getBitmap(), clipX, clipY);
        } else if (image instanceof GifImage) {
            GifImage gifImage = (GifImage) image;
            List<GifImage.Frame> frames = gifImage.getFrames();
            // A GIF with no frames, or with only null frames, yields null rather than an empty
            // drawable.
            if (frames == null || frames.size() <= 0) {
                return null;
            }
            GifDrawable gifDrawable = new GifDrawable();
            for (GifImage.Frame frame : frames) {
                if (frame == null) {
                    continue;
                }
                gifDrawable.addFrame(frame.bitmap, frame.duration);
            }
            return gifDrawable.getNumberOfFrames() > 0 ? gifDrawable : null;
        }
        return null;
    }

    private static boolean supportSampleSize(String imgPath) {
        return !isVideo(imgPath);
    }

    private static boolean supportMoreThanCover(String imgPath) {
        return isVideo(imgPath) || isGif(imgPath);
    }

    /**
     * Reads the MIME type from the cached bounds; an unreadable file counts as not a GIF.
     */
    private static boolean isGif(String imagePath) {
        BitmapFactory.Options options = decodeBounds(imagePath);
        return options != null ? MIME_TYPE_GIF.equalsIgnoreCase(options.outMimeType) : false;
    }

    /**
     * Decided through MediaFile's file-type lookup on the path; an unknown type counts as not a
     * video.
     */
    private static boolean isVideo(String imagePath) {
        MediaFile.MediaFileType type = MediaFile.getFileType(imagePath);
        return type != null ? MediaFile.isVideoFileType(type.fileType) : false;
    }

    /**
     * Returns the cached Options object itself, shared between callers, so callers only read it. A
     * failed decode returns null and is not cached, so the next call tries again; a changed length
     * or modification time misses the cache.
     */
    private static BitmapFactory.Options decodeBounds(String imagePath) {
        DecodeEntry decodeEntry = new DecodeEntry(imagePath);
        final BitmapFactory.Options cached = sDecodedOptions.get(decodeEntry);
        BitmapFactory.Options decodeOptions;
        if (cached != null) {
            decodeOptions = cached;
        } else {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = DEFAULT_DECODE_CONFIG;
            try {
                DecodeUtils.decodeBounds(ThreadPool.JOB_CONTEXT_STUB, imagePath, decodeOptions);
                sDecodedOptions.put(decodeEntry, decodeOptions);
            } catch (Throwable e) {
                decodeOptions = null;
            }
        }
        return decodeOptions;
    }

    private static boolean isImageValid(Image image) {
        return image != null && !image.isRecycled();
    }

    /**
     * Accepts only a regular file with at least one byte; directories, missing files and empty
     * files fail.
     */
    private static boolean isFileValid(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        final File file = new File(imagePath);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Synchronized on the service, so two threads retrying at once obtain the disk cache only
     * once.
     */
    private synchronized void retrieveBlobCache(Context context) {
        if (mBlobCache != null) {
            return;
        }
        mBlobCache = CacheManager.getBlobCache(context, BLOB_CACHE_FILE,
                BLOB_CACHE_MAX_ENTRIES, BLOB_CACHE_MAX_BYTES, BLOB_CACHE_VERSION);
    }

    private boolean getBlobCache(ImageEntry entry, BytesBufferPool.BytesBuffer buffer) {
        if (entry == null) {
            return false;
        }
        if (mBlobCache == null) {
            retrieveBlobCache(mContext);
            if (mBlobCache == null) {
                return false;
            }
        }
        // Records are stored under the CRC64 of the key bytes, and each record begins with the
        // full key so that a CRC collision can be detected.
        final byte[] key = entry.toBytes();
        final long keyCrc = SecurityUtil.crc64Long(key);
        try {
            BlobCache.LookupRequest request = new BlobCache.LookupRequest();
            request.key = keyCrc;
            request.buffer = buffer.data;
            synchronized (mBlobLock) {
                if (!mBlobCache.lookup(request)) {
                    return false;
                }
            }
            // On a key match, buffer.data takes the array the lookup filled and the view skips the
            // key prefix; a 40-byte key in a 1040-byte record gives offset 40 and length 1000. An
            // IOException counts as a miss.
            if (isSameKey(key, request.buffer)) {
                buffer.data = request.buffer;
                buffer.offset = key.length;
                buffer.length = request.length - buffer.offset;
                return true;
            }
        } catch (IOException ex) {
            // ignore.
        }
        return false;
    }

    private void putBlobCache(ImageEntry entry, byte[] data) {
        if (entry == null || data == null) {
            return;
        }
        if (mBlobCache == null) {
            retrieveBlobCache(mContext);
            if (mBlobCache == null) {
                return;
            }
        }
        final byte[] key = entry.toBytes();
        final long keyCrc = SecurityUtil.crc64Long(key);
        // Writes the key bytes, then the data, into one array, the layout getBlobCache expects; 40
        // key bytes and 1000 data bytes make a 1040-byte record. A failed insert leaves the image
        // off the disk.
        ByteBuffer buffer = ByteBuffer.allocate(key.length + data.length);
        buffer.put(key);
        buffer.put(data);
        synchronized (mBlobLock) {
            try {
                mBlobCache.insert(keyCrc, buffer.array());
            } catch (IOException ex) {
                // ignore.
            }
        }
    }

    /**
     * Compares only the first key.length bytes; a buffer shorter than the key never matches.
     */
    private static boolean isSameKey(byte[] key, byte[] buffer) {
        final int n = key.length;
        if (buffer.length < n) {
            return false;
        }
        for (int i = 0; i < n; ++i) {
            if (key[i] != buffer[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handed to every ImageRequest: memory lookups, disk cache reads and writes, the shared decode
     * buffers and OutOfMemoryError handling all route back through this object.
     */
    private final ImageRequest.Callback mRequestCallback = new ImageRequest.Callback() {
        @Override
        public Image getExistedImage(ImageEntry entry) {
            return mLocalCache.get(entry);
        }

        @Override
        public boolean getBlobCache(ImageEntry entry, BytesBufferPool.BytesBuffer buffer) {
            return ImageCacheService.this.getBlobCache(entry, buffer);
        }

        @Override
        public void putBlobCache(ImageEntry entry, byte[] data) {
            ImageCacheService.this.putBlobCache(entry, data);
        }

        @Override
        public BytesBufferPool.BytesBuffer obtainBytesBuffer() {
            return sBytesBufferPool.get();
        }

        @Override
        public void recycleBytesBuffer(BytesBufferPool.BytesBuffer buffer) {
            sBytesBufferPool.recycle(buffer);
        }

        @Override
        public void handleRequestException(Throwable t) {
            ImageCacheService.this.handleException(t);
        }
    };

    /**
     * onSucceed and onFailed may be called from a thread-pool job rather than the caller's thread;
     * onCanceled runs on the thread that calls cancel.
     */
    public static interface ImageCacheListener {

        public void onSucceed(String path, Drawable drawable);

        public void onFailed(String path, Throwable throwable);

        public void onCanceled(String path);

    }

    /**
     * Key for mEntryCache, equal when the paths match and the Options are both null or equal. It
     * keeps the caller's Options reference, so changing that Options after a call changes the hash
     * of a stored key.
     */
    static final class Entry {
        final String mPath;
        final Options mOptions;

        public Entry(String path, Options options) {
            // Public methods return early on empty paths before building an Entry, so this
            // assertion holds on their paths.
            AssertUtil.assertTrue(!TextUtils.isEmpty(path));
            mPath = path;
            mOptions = options;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Entry)) {
                return false;
            }
            Entry entry = (Entry) o;
            return mPath.equals(entry.mPath) &&
                    (mOptions == entry.mOptions || (mOptions != null && mOptions.equals(entry.mOptions)));
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + mPath.hashCode();
            result = 31 * result + (mOptions == null ? 0 : mOptions.hashCode());
            return result;
        }
    }

    /**
     * Per-call decode settings; the defaults of -1 for the clip sizes mean no clip limit, and only
     * priority is left out of equality.
     */
    public static class Options implements Cloneable {

        /**
         * the width of the outcome result
         */
        public int clipWidth;

        /**
         * the height of the outcome result
         */
        public int clipHeight;

        /**
         * sacrifice the performance to get a better quality
         */
        public boolean preferQuality;

        /**
         * load the image with high priority
         */
        public boolean priority;

        /**
         * only load the cover (first frame) of gif or video
         */
        public boolean justCover;

        public static final int DEFAULT_CLIP_WIDTH = -1;
        public static final int DEFAULT_CLIP_HEIGHT = -1;
        public static final boolean DEFAULT_PREFER_QUALITY = false;
        public static final boolean DEFAULT_PRIORITY = true;
        public static final boolean DEFAULT_JUST_COVER = true;

        public Options() {
            clipWidth = DEFAULT_CLIP_WIDTH;
            clipHeight = DEFAULT_CLIP_HEIGHT;
            preferQuality = DEFAULT_PREFER_QUALITY;
            priority = DEFAULT_PRIORITY;
            justCover = DEFAULT_JUST_COVER;
        }

        /**
         * priority is omitted from hashCode and equals, so calls differing only in priority share
         * one Entry, one ImageEntry and one load.
         */
        @Override
        public final int hashCode() {
            int result = 17;
            result = 31 * result + clipWidth;
            result = 31 * result + clipHeight;
            result = 31 * result + (preferQuality ? 1 : 0);
            result = 31 * result + (justCover ? 1 : 0);
            return result;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || !(o instanceof Options)) {
                return false;
            }
            Options options = (Options) o;
            return clipWidth == options.clipWidth &&
                    clipHeight == options.clipHeight &&
                    preferQuality == options.preferQuality &&
                    justCover == options.justCover;
        }
    }

    /**
     * Key for sDecodedOptions. Length and modification time are read once at construction, so a
     * file rewritten later gives a different key; for a missing file java.io.File reports 0 for
     * both.
     */
    static final class DecodeEntry {
        private final String mPath;
        private final long mLength;
        private final long mModifiedTime;

        public DecodeEntry(String path) {
            AssertUtil.assertTrue(path != null);
            mPath = path;
            File file = new File(path);
            mLength = file.length();
            mModifiedTime = file.lastModified();
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + mPath.hashCode();
            // Folds each 64-bit value into an int by XOR of its upper and lower halves before
            // mixing it into the hash.
            result = 31 * result + (int) (mLength ^ (mLength >>> 32));
            result = 31 * result + (int) (mModifiedTime ^ (mModifiedTime >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || !(o instanceof DecodeEntry)) {
                return false;
            }
            DecodeEntry entry = (DecodeEntry) o;
            return mPath.equals(entry.mPath) &&
                    mLength == entry.mLength &&
                    mModifiedTime == entry.mModifiedTime;
        }
    }
}
