/*
 * Binds a list of chat messages to list rows. Each row uses a right or left layout, chosen by
 * message direction, and shows an image, text or voice bubble according to the message's type
 * code. The views of each inflated row are found once, cached in a holder on the row's tag and
 * reused when the list recycles the row. Each row's message is also stored by position in a shared
 * map, and the voice click handler reads the clip path back from that map. Tapping a voice bubble
 * plays the clip through one static media player and starts a timer. The timer polls the player
 * every half second and posts frame numbers to a handler that swaps the bubble's drawable on the
 * main thread.
 */
package com.obdezo.student.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdezo.student.AskImageShowActivity;
import com.obdezo.student.R;
import com.obdezo.student.utils.HelpUtils;
import com.obdezo.student.utils.SafeUtils;
import com.obdezo.student.utils.StringUtils;
import com.obdezo.student.utils.SystemParams;
import com.obdezo.student.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter {
    /** 语音播放*/
    public static MediaPlayer mMediaPlayer = new MediaPlayer();
    /** 图片缓存*/
    private ImageLoader mImageLoader;
    /** SDCard目录路径*/
    protected static File extDir = Environment.getExternalStorageDirectory();
    /** 图片处理器*/
    private DisplayImageOptions options;
    /** 用户图标图片处理器*/
    private DisplayImageOptions userIconOptions;
    /** 定义计时器*/
    Timer mTimer = null;
    /** 定义任务*/
    TimerTask mTimerTask = null;
    /**
     * Frame counter shared by every animation run and never reset, so a new clip's animation
     * continues from wherever the last one stopped.
     */
    int index = 1;
    /**
     * The handler of the current animation, or null once stopTimer has run.
     */
    AudioAnimationHandler audioAnimationHandler = null;

    /**
     * Holds the views of one inflated row so that rebinding a recycled row needs no findViewById
     * calls; its voice bubble fields are fixed to one length tier when the row is inflated.
     */
    static class ViewHolder {
        RoundImageView ivUserheadImg;/*图片*/
        ImageView tvChatcontentImg;
        RoundImageView ivUserheadText;/*文字*/
        TextView tvChatcontentText;
        RoundImageView ivUserheadVoice;/*语音*/
        TextView tvChatcontentVoice1;
        TextView tvVoiceTime1;
        boolean isComMsg = true;
    }
    /**
     * Path of the clip last chosen by a voice click, taken from SystemParams.answerMap by the
     * row's position.
     */
    private String voicePath;

    /** 消息容器*/
    private List<ChatMsgEntity> coll;
    /** 上下文*/
    private Context context;
    /** 控件初始化*/
    private LayoutInflater mInflater;

    /**
        * Description: 消息适配器的构造函数，传入消息上下文和消息列表对象
        */
    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
        // Keeps the caller's list itself, so changes to that list show up after the list view
        // refreshes.
        this.context = context;
        this.coll = coll;
        mInflater = LayoutInflater.from(context);
        // This directory is created if needed and handed to the image loader as its cache
        // location.
        String tempPath = extDir.getPath() + "/askmath/askdetails";
        SafeUtils.checkPathExist(tempPath);
        
        /** 设置图片缓存路径*/
        mImageLoader = HelpUtils.initImageLoader(context, mImageLoader, tempPath);
        /** 图片下载过程中提示用户的图片*/
        options = HelpUtils.getDisplayImageOptions(R.drawable.loading);
        // The loading drawable is the placeholder for message images and default_portrait for
        // avatars while they download.
        userIconOptions = HelpUtils.getDisplayImageOptions(R.drawable.default_portrait);
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 0 for messages where getMsgType is true and 1 otherwise, so the list only passes a
     * row back for reuse to a position of the same direction and the inflated layout stays on the
     * right side.
     */
    public int getItemViewType(int position) {
        ChatMsgEntity entity = coll.get(position);
        return entity.getMsgType() ? IMsgViewType.IMVT_COM_MSG
                : IMsgViewType.IMVT_TO_MSG;
    }

    /**
     * Two view types, matching the 0 and 1 returned by getItemViewType.
     */
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    /**
     * Inflates or reuses a row, then shows only the views for the entity's type: "3" image, "1"
     * text, "2" voice.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMsgEntity entity = coll.get(position);
        final boolean isComMsg = entity.getMsgType();
        // Rewritten on every bind, so the entry for a position always holds the message last bound
        // there; for voice rows this is the clip path the click handler plays.
        SystemParams.answerMap.put(position, entity.getMessage());
        // Voice duration in seconds; on inflation it picks the bubble size.
        int voiceLength = SafeUtils.getInt(entity.getTime());
        ViewHolder viewHolder = null;
        // convertView is null only when the list has no recyclable row, so the holder is built
        // here and read back from the tag otherwise.
        if (convertView == null) {
            // Messages where getMsgType is true use the right-hand layout; all others use the
            // left-hand one.
            if (isComMsg) {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
            } else {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            }
            viewHolder = new ViewHolder();
            /**对控件进行初始化**/
            viewHolder.ivUserheadImg = (RoundImageView) convertView
                    .findViewById(R.id.iv_userhead_img);
            viewHolder.tvChatcontentImg = (ImageView) convertView.findViewById(R.id.tv_chatcontent_img);
            viewHolder.ivUserheadText = (RoundImageView) convertView.findViewById(R.id.iv_userhead_text);
            viewHolder.tvChatcontentText = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent_text);
            viewHolder.ivUserheadVoice = (RoundImageView) convertView
                    .findViewById(R.id.iv_userhead_voice);
            viewHolder.tvChatcontentVoice1 = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent_voice1);
            viewHolder.tvVoiceTime1 = (TextView) convertView.findViewById(R.id.tv_voice_time1);
            // Tiers by seconds: above 30 uses bubble 4, 16 to 30 bubble 3, 6 to 15 bubble 2, and 5
            // or less bubble 1; for example 20 seconds gives bubble 3.
            if (voiceLength > 30) {
                viewHolder.tvChatcontentVoice1 = (TextView) convertView.findViewById(R.id.tv_chatcontent_voice4);
                viewHolder.tvVoiceTime1 = (TextView) convertView.findViewById(R.id.tv_voice_time4);
            } else if (voiceLength > 15) {
                viewHolder.tvChatcontentVoice1 = (TextView) convertView.findViewById(R.id.tv_chatcontent_voice3);
                viewHolder.tvVoiceTime1 = (TextView) convertView.findViewById(R.id.tv_voice_time3);
            } else if (voiceLength > 5) {
                viewHolder.tvChatcontentVoice1 = (TextView) convertView.findViewById(R.id.tv_chatcontent_voice2);
                viewHolder.tvVoiceTime1 = (TextView) convertView.findViewById(R.id.tv_voice_time2);
            } else {
                viewHolder.tvChatcontentVoice1 = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent_voice1);
                viewHolder.tvVoiceTime1 = (TextView) convertView.findViewById(R.id.tv_voice_time1);
            }
            // The bubble is stored by position only on inflation, so a recycled row's entry may be
            // missing or stale; the click handler animates the bubble that was tapped.
            SystemParams.answerObjectMap.put(position, viewHolder.tvChatcontentVoice1);
            viewHolder.isComMsg = isComMsg;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three avatar views get the icon, because whichever of them the type branch leaves
        // visible must already be filled.
        mImageLoader.displayImage(entity.getUserIcon(), viewHolder.ivUserheadImg, userIconOptions);
        mImageLoader.displayImage(entity.getUserIcon(), viewHolder.ivUserheadText, userIconOptions);
        mImageLoader.displayImage(entity.getUserIcon(), viewHolder.ivUserheadVoice, userIconOptions);
        if ("3".equals(entity.getType())) {
            viewHolder.ivUserheadImg.setVisibility(View.VISIBLE);
            viewHolder.tvChatcontentImg.setVisibility(View.VISIBLE);
            final String tempImgPath = entity.getMessage();
            // Only messages beginning with "http" are fetched through the loader; any other image
            // message shows the fixed local crop file.
            if (!StringUtils.isBlank(tempImgPath) && tempImgPath.startsWith("http")) {
                mImageLoader.displayImage(tempImgPath, viewHolder.tvChatcontentImg, options);
            } else {
                viewHolder.tvChatcontentImg.setImageBitmap(BitmapFactory
                        .decodeFile(extDir.getPath()
                        + "/askmath/imgcrop/"
                        + "temp_crop.jpg"));
            }

            // Hides the text and voice views, since a recycled row may still show them from an
            // earlier binding.
            viewHolder.ivUserheadText.setVisibility(View.GONE);
            viewHolder.tvChatcontentText.setVisibility(View.GONE);
            viewHolder.ivUserheadVoice.setVisibility(View.GONE);
            viewHolder.tvVoiceTime1.setVisibility(View.GONE);
            viewHolder.tvChatcontentVoice1.setVisibility(View.GONE);
            viewHolder.tvChatcontentImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, AskImageShowActivity.class);
                    // For a remote image, the viewer gets the file the loader's disc cache keeps
                    // for the trimmed URL; for a local one, it gets the crop file.
                    if (!StringUtils.isBlank(tempImgPath) && tempImgPath.startsWith("http")) {
                        i.putExtra("askimglocal", mImageLoader
                                .getDiscCache().get(tempImgPath.trim()).getPath());
                    } else {
                        i.putExtra("askimglocal", extDir.getPath()
                                + "/askmath/imgcrop/"
                                + "temp_crop.jpg");
                    }
                    context.startActivity(i);
                }
            });
        } else if ("1".equals(entity.getType())) {
            // A text row hides the image and voice views that a recycled row might still show.
            viewHolder.ivUserheadText.setVisibility(View.VISIBLE);
            viewHolder.tvChatcontentText.setVisibility(View.VISIBLE);
            viewHolder.tvChatcontentText.setText(entity.getMessage());

            viewHolder.ivUserheadImg.setVisibility(View.GONE);
            viewHolder.tvChatcontentImg.setVisibility(View.GONE);
            viewHolder.ivUserheadVoice.setVisibility(View.GONE);
            viewHolder.tvVoiceTime1.setVisibility(View.GONE);
            viewHolder.tvChatcontentVoice1.setVisibility(View.GONE);
        } else if ("2".equals(entity.getType())) {
            // A voice row shows its avatar, duration label and bubble, and hides the image and
            // text views.
            viewHolder.ivUserheadVoice.setVisibility(View.VISIBLE);
            viewHolder.tvVoiceTime1.setVisibility(View.VISIBLE);
            viewHolder.tvChatcontentVoice1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap while any clip is playing only stops it; the running timer then
                    // sees the player idle and resets the bubble.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    } else {
                        voicePath = SystemParams.answerMap.get(position);
                        // Only paths containing ".amr" are played; for any other message the tap
                        // does nothing.
                        if (voicePath.contains(".amr")) {
                            // The animation is started before the clip is prepared, on the bubble
                            // tapped. An early tick may show the resting frame until playback begins.
                            playAudioAnimation((TextView) v, isComMsg);
                            playMusic(voicePath);
                        }
                    }
                }
            });
            // The duration label shows the raw time followed by a prime mark, for example 12'.
            viewHolder.tvVoiceTime1.setText(entity.getTime() + "\'");
            viewHolder.tvChatcontentVoice1.setVisibility(View.VISIBLE);
            viewHolder.ivUserheadImg.setVisibility(View.GONE);
            viewHolder.tvChatcontentImg.setVisibility(View.GONE);
            viewHolder.ivUserheadText.setVisibility(View.GONE);
            viewHolder.tvChatcontentText.setVisibility(View.GONE);
            viewHolder.tvChatcontentText.setText(entity.getMessage());
        }
        return convertView;
    }

    /**
     * Description: 得到文件名，并播放
     */
    private void playMusic(String name) {
        // Any failure to set the source, prepare or start is only printed, so the player is left
        // not playing.
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset returns the player to its idle state, which setDataSource requires even after
            // a finished or stopped clip.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            // prepare is synchronous, so the file is opened on the calling thread before start.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void stop() {
    }

    /**
     * Description: 语音播放动画
     */
    private void playAudioAnimation(TextView voiceView, boolean isComMsg) {
        // Cancels the previous timer so that only one task drives a bubble; the schedule below
        // runs the new task at once and then every 500 ms.
        stopTimer();// 先停止，这样才能继续播放
        // 定义计时器,定时器间隔0.5s调用函数
        mTimer = new Timer();
        if (audioAnimationHandler != null) {
            Message msg = new Message();
            msg.what = 3;
            audioAnimationHandler.sendMessage(msg);
        }
        // The task keeps its own handler, as stopTimer drops the field from the main thread.
        final AudioAnimationHandler handler = audioAnimationHandler = new AudioAnimationHandler(voiceView, isComMsg);
        // 定义任务
        mTimerTask = new TimerTask() {
            // Tells the end of a clip apart from the moment before it starts, when isPlaying is
            // also false.
            public boolean hasPlayed = false;
            @Override
            public void run() {
                // Runs on the timer's thread; it only polls the player and sends frame numbers,
                // leaving all view changes to the handler.
                if (mMediaPlayer.isPlaying()) {
                    hasPlayed = true;
                    // Steps through 0, 1 and 2: starting from 1, successive ticks give 2, 0, 1, 2
                    // and so on.
                    index = (index + 1) % 3;
                    Message msg = new Message();
                    msg.what = index;
                    handler.sendMessage(msg);
                } else {
                    // 未在播放时，恢复最初状态
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    // Once the clip has played to its end, the ticks stop.
                    if (hasPlayed) {
                        cancel();
                    }
                }
            }
        };
        // 立即开始播放动画，间隔0.5s
        mTimer.schedule(mTimerTask, 0, 500);
    }

    /**
     * Clears the timer, task and handler fields; the old handler's messages still reach the old
     * bubble's view.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // 先停止，这样才能继续播放
        if (audioAnimationHandler != null) {
            audioAnimationHandler = null;
        }
    }

    /**
     * Built from the click handler on the main thread, so it is bound to the main Looper, and its
     * handleMessage may change views that the timer thread must not touch.
     */
    class AudioAnimationHandler extends Handler {
        TextView voiceView;
        boolean isleft;
        boolean isComMsg;

        public AudioAnimationHandler(TextView voiceView, boolean isComMsg) {
            this.voiceView = voiceView;
            this.isComMsg = isComMsg;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message values 0, 1 and 2 select frames f1, f2 and f3; incoming messages draw them
            // on the right side of the text, and outgoing ones on the left.
            switch (msg.what) {
            case 0:
                if (isComMsg) {
                    voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatfrom_voice_playing_f1, 0);
                } else {
                    voiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_f1, 0, 0, 0);
                }
                break;
            case 1:
                if (isComMsg) {
                    voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatfrom_voice_playing_f2, 0);
                } else {
                    voiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_f2, 0, 0, 0);
                }
                break;
            case 2:
                if (isComMsg) {
                    voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatfrom_voice_playing_f3, 0);
                } else {
                    voiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_f3, 0, 0, 0);
                }
                break;
            // Message 3, the resting state, shows the same f3 drawable as frame 2.
            default:
                if (isComMsg) {
                    voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatfrom_voice_playing_f3, 0);
                } else {
                    voiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_f3, 0, 0, 0);
                }
                break;
            }
        }
    }

    /**
     * Row type codes returned by getItemViewType; both lie within 0 to ITEMCOUNT minus 1.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * Must equal the number of distinct codes in IMsgViewType, because getViewTypeCount returns
     * it.
     */
    private static final int ITEMCOUNT = 2;
}
