/*
 * Describes one teaching content item: a media URL with its type, name, sequence, remark and
 * duration. It can be parcelled, and it fills its thumbnail and duration lazily. Each getter hands
 * back the cached value at once, or else computes it on a shared pool of five threads and posts
 * the result through a Handler made on the calling thread, so that thread needs a Looper. The
 * thumbnail Bitmap is never parcelled, so it is rebuilt after unparcelling. content_time is
 * parcelled, including the "--:--" placeholder if it is written while a load is still running.
 */
package com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordemex.mobile.isai.appbabyschool.utils.ToastUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TeachingContentModel extends DigitalBaseModel implements Parcelable {
    public String content_type;
    public String content_ori_name;
    public int data_seq;
    public String content_url;
    public String content_remk;
    public String content_time;
    /**
     * Cached thumbnail, written by a worker thread. It is left out of writeToParcel.
     */
    public Bitmap content_image;

    /**
     * Static, so every instance shares it. At most five loads run at once and the rest wait in the
     * queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);


    /**
     * Reads the base fields first through super, then this class's fields in the exact order
     * writeToParcel writes them.
     */
    protected TeachingContentModel(Parcel in) {
        super(in);
        content_type = in.readString();
        content_ori_name = in.readString();
        data_seq = in.readInt();
        content_url = in.readString();
        content_remk = in.readString();
        content_time = in.readString();
    }

    public static final Creator<TeachingContentModel> CREATOR = new Creator<TeachingContentModel>() {
        @Override
        public TeachingContentModel createFromParcel(Parcel in) {
            return new TeachingContentModel(in);
        }

        @Override
        public TeachingContentModel[] newArray(int size) {
            return new TeachingContentModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * When the frame is cached, the callback runs synchronously on the caller's thread. Otherwise
     * it runs later, through the Handler, on that same thread.
     */
    public void getContentImage(final TeachingContentModelCallBack<Bitmap> callBack) {
        if (this.content_image != null) {
            if (callBack != null) {
                callBack.compliateFinish(this.content_image);
            }
        } else {
            final Handler handler = new Handler();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Grabs a frame from the video at content_url, passing the sizes 150 and 240.
                    // This runs on the pool thread and stores the result in the shared field.
                    content_image = ToastUtils.getVideoFrame(content_url, 150, 240);

                    // Posting back makes the callback run on the thread that created the Handler,
                    // not on the pool thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.compliateFinish(content_image);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Gets the duration through a Context-based lookup of content_url and caches it in
     * content_time.
     */
    public void getContentTime(final Context context, final TeachingContentModelCallBack<String> callBack) {
        if (this.content_time != null) {
            if (callBack != null) {
                callBack.compliateFinish(this.content_time);
            }
        } else {
            final Handler handler = new Handler();
            // The placeholder is set before the task is queued. A second call made while loading
            // finds a non-null value, returns "--:--" at once and starts no new load.
            this.content_time = "--:--";
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Overwrites the placeholder from the worker thread. Callers that got "--:--"
                    // earlier are not notified again.
                    content_time = ToastUtils.getVideoDuration(context, content_url);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.compliateFinish(content_time);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the same caching as getContentTime but reads the duration from a URL query, for example
     * ".../a.mp4" becomes ".../a.mp4?avinfo". Both methods share content_time, so whichever runs
     * first fills it for the other.
     */
    public void getContentUrlTime(final Context context, final TeachingContentModelCallBack<String> callBack) {
        if (this.content_time != null) {
            if (callBack != null) {
                callBack.compliateFinish(this.content_time);
            }
        } else {
            final Handler handler = new Handler();
            this.content_time = "--:--";
            executorService.execute(new Runnable() {
                @Override
                public void run() {

                    content_time = ToastUtils.getVideoInfo(content_url + "?avinfo");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.compliateFinish(content_time);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Writes the base fields, then this class's fields in constructor order. The Bitmap is not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content_type);
        dest.writeString(content_ori_name);
        dest.writeInt(data_seq);
        dest.writeString(content_url);
        dest.writeString(content_remk);
        dest.writeString(content_time);
    }

    /**
     * The single method receives the loaded or cached value.
     */
    public interface TeachingContentModelCallBack<T> {
        void compliateFinish(T data);
    }
}
