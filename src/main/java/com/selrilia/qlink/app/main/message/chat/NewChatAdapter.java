/*
 * Renders a chat conversation in a RecyclerView and picks a row layout for each message from its
 * numeric type code and from whether its sender id equals Constant.UID. getItemViewType turns each
 * BaseChat into one of the TYPE_ constants, and onCreateViewHolder maps that constant to a layout
 * and a holder class. onBindViewHolder then fills the row by matching the holder class against the
 * chat class. Each holder attaches its click and long-click handlers once, when it is created, and
 * looks up the current message through getLayoutPosition when an event fires, so recycled rows
 * still act on the right message. Callers receive events through the three listener setters and
 * the inherited item listeners, and images load through NewBitmapManager using the activity given
 * to the constructor.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.common.picture.browse.PictureBrowseActivity;
import com.selrilia.qlink.app.common.web.WebViewActivity;
import com.selrilia.qlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.selrilia.qlink.app.main.message.alarm.ShowAlarmActivity;
import com.selrilia.qlink.app.main.message.chat.RobotAdapter.RobotMovieAdapter;
import com.selrilia.qlink.app.main.message.chat.RobotAdapter.RobotNewsAdapter;
import com.selrilia.qlink.app.main.message.chat.zhiyin.ZhiyinAdapter;
import com.selrilia.qlink.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.qlink.app.main.robot.newrobot.RobotMainActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.Zhiyin;
import com.selrilia.qlink.entity.ZhiyinResult;
import com.selrilia.qlink.entity.chat.AlarmChat;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.DumiChat;
import com.selrilia.qlink.entity.chat.FaceChat;
import com.selrilia.qlink.entity.chat.FileChat;
import com.selrilia.qlink.entity.chat.ImageChat;
import com.selrilia.qlink.entity.chat.MpsChat;
import com.selrilia.qlink.entity.chat.ReceptionChat;
import com.selrilia.qlink.entity.chat.RecordChat;
import com.selrilia.qlink.entity.chat.RobotReplyChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.entity.chat.VideoChat;
import com.selrilia.qlink.entity.chat.ZhiyinChat;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.util.MatchUtil;
import com.selrilia.qlink.util.PackageNameUtil;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.view.NoScrollListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Items are BaseChat; mList, mContext, mListener and mLongListener used throughout are not
 * declared here and come from BaseAdapter.
 */
public class NewChatAdapter extends BaseAdapter<BaseChat> {

    /**
     * These values are the view-type keys handed to RecyclerView, so each must stay distinct:
     * getItemViewType returns them and onCreateViewHolder switches on them to pick a layout.
     * TYPE_SYSTEM doubles as the result for any message code getItemViewType has no case for.
     */
    public static final int TYPE_SYSTEM               = 99; // 系统消息类型
    public static final int TYPE_TEXT_TO              = 100; // 文字类型（自己发出的）
    public static final int TYPE_TEXT_FROM            = 101; // 文字类型（别人发过来的）
    public static final int TYPE_IMAGE_TO             = 102;// 图片类型（自己发出的）
    public static final int TYPE_IMAGE_FROM           = 103;  // 图片类型（别人发过来的）
    public static final int TYPE_RECORD_FROM          = 104;// 录音类型（别人发过来的）
    public static final int TYPE_RECORD_TO            = 105;// 录音类型（自己发出的）
    public static final int TYPE_VIDEO_FROM           = 106;// 视频通话（别人发过来的）
    public static final int TYPE_VIDEO_TO             = 107;// 视频通话（发出去的）
    public static final int TYPE_FILE_FROM            = 108;// 文件类型（别人发来的）
    public static final int TYPE_FILE_TO              = 109;// 文件类型（发给别人的）
    public static final int TYPE_MPS_FROM             = 110;// 商家消息（来自MPS）
    public static final int TYPE_MPS_TO               = 111;// 商家消息（来自MPS）
    public static final int TYPE_DUMI_FROM            = 112;// 嘟咪
    public static final int TYPE_DUMI_TO              = 113;// 嘟咪
    public static final int TYPE_XIAODU               = 114;// 小度
    public static final int TYPE_MPS                  = 115;// MPS广播
    public static final int TYPE_ALARM_FROM           = 116;// 安防报警
    public static final int TYPE_RECEPTION_FROM       = 117;// 触觉访客
    /**
     * Chosen for message code 8 and bound from VideoChat as a thumbnail with play icon and
     * duration.
     */
    public static final int TYPE_SHORT_VIDEO_FROM     = 118;
    public static final int TYPE_SHORT_VIDEO_TO       = 119;
    /**
     * The robot-reply constants are picked only for message code 25. The plain and NEWS pairs
     * depend on the sender, while the WEATHER and XUNFEI values are used whoever sent the reply.
     */
    public static final int TYPE_ROBOT_REPLY_FROM     = 120;// 小尤回复
    public static final int TYPE_ROBOT_REPLY_TO       = 121;// 小尤回复
    public static final int TYPE_ROBOT_REPLY_NEWS_FROM= 122;// 小尤回复
    public static final int TYPE_ROBOT_REPLY_NEWS_TO  = 123;// 小尤回复
    public static final int TYPE_ROBOT_REPLY_WEATHER_FROM  = 124;// 小尤回复
    public static final int TYPE_ROBOT_REPLY_XUNFEI_FROM  = 125;// 小尤回复

    /**
     * These sit below TYPE_SYSTEM but only need to differ from the other keys; message codes 98
     * and 99 map to them.
     */
    public static final int TYPE_ZHIYIN_ITEM_FROM     = 97; // 知音（接收）
    public static final int TYPE_ZHIYIN_ITEM_TO       = 98; // 知音（发送）
    public static final int TYPE_ZHIYIN_LIST          = 96; // 知音list

    private static final String TAG = "NewChatAdapter";
    /**
     * Width cap in dp for image and short-video thumbnails; after conversion the height cap is
     * twice this width.
     */
    private final int MAX_WIDTH = 120; // 最大宽度

    /**
     * Conversation kind supplied by the caller; the only value tested is 2, which makes the sender
     * name visible on rows that have a name view.
     */
    private int mType; // 聊天类型

    /**
     * Assigned only when a visitor row is tapped, and then used to re-read the stored state of
     * that message.
     */
    private ChatDBManager mChatDBManager; // 聊天数据库工具类
    /**
     * The activity from the constructor, passed as the first argument to every NewBitmapManager
     * load.
     */
    private Object mObject;

    /**
     * These are read when an event fires, not when a holder is built, so setting or replacing a
     * listener later affects existing rows; a null listener means the event is ignored.
     */
    private OnStateClickListener      mStateListener;  // 状态点击事件监听器
    private OnZhiyinItemClickListener mZhiyinListener;  // 知音点击事件监听器
    private onAvatarLongClickListener mAvatarLongClickListener;  // 头像长按点击事件监听器

    /**
     * The list goes to BaseAdapter, and the activity is kept only as mObject for image loading;
     * strings and activity launches use mContext instead.
     */
    public NewChatAdapter(Activity activity, List<BaseChat> list, int type) {
        super(list);
        this.mType   = type;
        this.mObject = activity;
    }

    /**
     * Maps the message's numeric type code, together with the check Constant.UID == fromId (true
     * means this user sent it, giving a TO type), to a view type. An unknown code becomes
     * TYPE_SYSTEM, so a new message code shows as a plain system line until it gets a case here
     * and a holder in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        BaseChat chat = get(position);
        // The -1 is overwritten in every case, including default, so it never reaches
        // RecyclerView.
        int type = -1;
        switch (chat.getType()) {
            case 0: // 文字类型
                type = Constant.UID == chat.getFromId() ? TYPE_TEXT_TO : TYPE_TEXT_FROM;
                break;
            // Codes 1, 4 and 28 share the record layout; the bind step sizes the bubble from the
            // clip duration.
            case 1:
            case 4:
            case 28: // 录音
                type = Constant.UID == chat.getFromId() ? TYPE_RECORD_TO : TYPE_RECORD_FROM;
                break;
            // Codes 2 and 24 both use ImageViewHolder; onBindViewHolder tells ImageChat and
            // FaceChat apart by class and sizes them differently.
            case 2:
            case 24: // 图片、表情
                type = Constant.UID == chat.getFromId() ? TYPE_IMAGE_TO : TYPE_IMAGE_FROM;
                break;
            case 98: // 知音列表
                type = TYPE_ZHIYIN_LIST;
                break;
            case 99: // 知音单项
                type = Constant.UID == chat.getFromId() ? TYPE_ZHIYIN_ITEM_TO : TYPE_ZHIYIN_ITEM_FROM;
                break;
            case 20:
                type = TYPE_ALARM_FROM;
                break;
            case 23:
                type = TYPE_RECEPTION_FROM;
                break;
            // Codes 10 and 11 share the call layout; the bind step shows the video icon for 10 and
            // the audio icon for any other code.
            case 10:
            case 11:
                type = Constant.UID == chat.getFromId() ? TYPE_VIDEO_TO : TYPE_VIDEO_FROM;
                break;
            case 3:
                type = Constant.UID == chat.getFromId() ? TYPE_FILE_TO : TYPE_FILE_FROM;
                break;
            // A sender id of -1 or lower marks a broadcast, which gets its own layout whoever the
            // current user is. For example, fromId -3 gives TYPE_MPS, while fromId equal to
            // Constant.UID gives TYPE_MPS_TO.
            case 5:
                //商家特殊处理
                type = chat.getFromId()<=-1 ? TYPE_MPS : (Constant.UID == chat.getFromId() ? TYPE_MPS_TO : TYPE_MPS_FROM);
                break;
            // Same split as code 5: a sender id at or below -1 picks TYPE_XIAODU and any other id
            // picks one of the two-sided layouts; all three bind from DumiChat.
            case 6:
                type = chat.getFromId()<=-1 ? TYPE_XIAODU : (Constant.UID == chat.getFromId() ? TYPE_DUMI_TO : TYPE_DUMI_FROM);
                break;
            case 8:
                type = Constant.UID == chat.getFromId() ? TYPE_SHORT_VIDEO_TO : TYPE_SHORT_VIDEO_FROM;
                break;
            // Robot replies start from the plain FROM/TO pair and are then refined from the reply
            // content. A chat that is not a RobotReplyChat, or that has a null reply type, keeps
            // this starting value.
            case 25:
                type = Constant.UID == chat.getFromId() ? TYPE_ROBOT_REPLY_FROM : TYPE_ROBOT_REPLY_TO;
                RobotReplyChat robotReplyChat = null;
                if(chat instanceof RobotReplyChat){
                    robotReplyChat = (RobotReplyChat)chat;
                }
                if(robotReplyChat !=null){
                    String replyType = robotReplyChat.getReplyType();
                    DuerMsg message = robotReplyChat.getDuerMsg();
                    if (replyType != null) {
                        // Any of the three xunfei reply types is tested first and wins; it is
                        // drawn with the incoming text layout whatever the sender.
                        if(replyType.length()!=0&&replyType.equals("xunfei_text")||replyType.equals("xunfei_unsupport")||replyType.equals("xunfei_weather")){
                            type = TYPE_ROBOT_REPLY_XUNFEI_FROM;
                        }else if(message!=null && message.getResult().getBot_id()!=null&&"duer_weather".equals(message.getResult().getBot_id())){
                            type = TYPE_ROBOT_REPLY_WEATHER_FROM;
                        }else{
                            // Otherwise the shape of the result decides. Exactly one view whose
                            // list has two or more entries becomes a news list; one view with zero
                            // or one entries, several views, or no message falls back to the plain
                            // pair. For example, one view with 5 entries gives a NEWS type, and
                            // two views give a ROBOT_REPLY type.
                            if(message!=null && message.getResult().getViews().size()==1){//只有一项，可能是电影或者新闻
                                List<DuerMsg.ResultBean.ViewsBean.ListBean> list = message.getResult().getViews().get(0).getList();
                                if(list!=null&&list.size()>1){
                                    type = Constant.UID == chat.getFromId() ? TYPE_ROBOT_REPLY_NEWS_FROM : TYPE_ROBOT_REPLY_NEWS_TO;
                                }else{
                                    type = Constant.UID == chat.getFromId() ? TYPE_ROBOT_REPLY_FROM : TYPE_ROBOT_REPLY_TO;
                                }
                            }else{
                                type = Constant.UID == chat.getFromId() ? TYPE_ROBOT_REPLY_FROM : TYPE_ROBOT_REPLY_TO;
                            }
                        }
                    }
                }
                break;
            default:
                type = TYPE_SYSTEM;
                break;
        }
        return type;
    }

    /**
     * Each view type gets one layout and one holder class, and onBindViewHolder later tests that
     * holder class with instanceof. A new type therefore needs a holder here and a matching branch
     * there. Any unmatched value, TYPE_SYSTEM included, gets the system layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder;
        switch (viewType) {
            case TYPE_TEXT_FROM:
                holder = new TextViewHolder(createView(parent, R.layout.item_chat_from_text));
                break;
            case TYPE_TEXT_TO:
                holder = new TextViewHolder(createView(parent, R.layout.item_chat_to_text));
                break;
            case TYPE_IMAGE_FROM:
                holder = new ImageViewHolder(createView(parent, R.layout.item_chat_from_image));
                break;
            case TYPE_IMAGE_TO:
                holder = new ImageViewHolder(createView(parent, R.layout.item_chat_to_image));
                break;
            case TYPE_RECORD_FROM:
                holder = new RecordViewHolder(createView(parent, R.layout.item_chat_from_record));
                break;
            case TYPE_RECORD_TO:
                holder = new RecordViewHolder(createView(parent, R.layout.item_chat_to_record));
                break;
            case TYPE_VIDEO_FROM:
                holder = new VideoViewHolder(createView(parent, R.layout.item_chat_from_video));
                break;
            case TYPE_VIDEO_TO:
                holder = new VideoViewHolder(createView(parent, R.layout.item_chat_to_video));
                break;
            case TYPE_FILE_FROM:
                holder = new FileViewHolder(createView(parent, R.layout.item_chat_from_file));
                break;
            case TYPE_FILE_TO:
                holder = new FileViewHolder(createView(parent, R.layout.item_chat_to_file));
                break;
            case TYPE_MPS_FROM:
                holder = new MpsViewHolder(createView(parent, R.layout.item_chat_from_mps));
                break;
            case TYPE_MPS_TO:
                holder = new MpsViewHolder(createView(parent, R.layout.item_chat_to_mps));
                break;
            case TYPE_DUMI_FROM:
                holder = new DumiViewHolder(createView(parent, R.layout.item_chat_from_dumi));
                break;
            case TYPE_DUMI_TO:
                holder = new DumiViewHolder(createView(parent, R.layout.item_chat_to_dumi));
                break;
            case TYPE_XIAODU:
                holder = new XiaoduViewHolder(createView(parent, R.layout.item_chat_xiaodu));
                break;
            case TYPE_MPS:
                holder = new MPSBroadcastViewHolder(createView(parent, R.layout.item_chat_mps));
                break;
            case TYPE_ALARM_FROM:
                holder = new AlarmViewHolder(createView(parent, R.layout.item_chat_from_alarm));
                break;
            case TYPE_RECEPTION_FROM:
                holder = new ReceptionViewHolder(createView(parent, R.layout.item_chat_from_reception));
                break;
            case TYPE_SHORT_VIDEO_FROM:
                holder = new ShortVideoViewHolder(createView(parent, R.layout.item_chat_from_short_video));
                break;
            case TYPE_SHORT_VIDEO_TO:
                holder = new ShortVideoViewHolder(createView(parent, R.layout.item_chat_to_short_video));
                break;
            // Both robot-reply directions and both news directions inflate the same
            // chat_robot_news layout; only the holder class, and so the list adapter it builds,
            // differs.
            case TYPE_ROBOT_REPLY_FROM:
                holder = new RobotMovieListViewHolder(createView(parent, R.layout.chat_robot_news));
                break;
            case TYPE_ROBOT_REPLY_TO:
                holder = new RobotMovieListViewHolder(createView(parent, R.layout.chat_robot_news));
                break;
            case TYPE_ROBOT_REPLY_NEWS_FROM:
                holder = new RobotNewsListViewHolder(createView(parent, R.layout.chat_robot_news));
                break;
            case TYPE_ROBOT_REPLY_NEWS_TO:
                holder = new RobotNewsListViewHolder(createView(parent, R.layout.chat_robot_news));
                break;
            case TYPE_ROBOT_REPLY_WEATHER_FROM:
                holder = new RobotWeatherViewHolder(createView(parent, R.layout.chat_robot_weather));
                break;
            // xunfei replies reuse the incoming text row; their content is set by the
            // RobotReplyChat branch at the end of onBindViewHolder.
            case TYPE_ROBOT_REPLY_XUNFEI_FROM:
                holder = new TextViewHolder(createView(parent, R.layout.item_chat_from_text));
                break;
            case TYPE_ZHIYIN_LIST:
                holder = new ZhiyinListViewHolder(createView(parent, R.layout.item_chat_from_zhiyin_list));
                break;
            case TYPE_ZHIYIN_ITEM_FROM:
                holder = new ZhiyinItemViewHolder(createView(parent, R.layout.item_chat_from_zhiyin_item));
                break;
            case TYPE_ZHIYIN_ITEM_TO:
                holder = new ZhiyinItemViewHolder(createView(parent, R.layout.item_chat_to_zhiyin_item));
                break;
            default:
                holder = new SystemViewHolder(createView(parent, R.layout.item_chat_system));
                break;
        }
        return holder;
    }

    /**
     * Binding runs in two stages. First come the fields every holder shares (date, avatar, name
     * and send state), then one branch chosen by the pair of holder class and chat class. The
     * branches are tested in order and the first match wins; a holder paired with an unexpected
     * chat class gets only the shared fields.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // get and mList both read the adapter's list; the bound message and, for the time gap, the
        // previous one come from there.
        BaseChat    chat  = get(position);
        // Stores the adapter position on the message itself, so code that holds only the BaseChat
        // can find its row.
        chat.setPosition(position);
        UserInfo userInfo = chat.getUserInfo();

        if (holder instanceof CommonViewHolder) {
            CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
            commonViewHolder.dateTv.setText(chat.getDateText());

            // The time label shows on the first row and whenever at least one minute has passed
            // since the previous message. For example, a previous message at 0 ms and this one at
            // 45,000 ms give a gap below 60,000, so the label is hidden; at 60,000 ms it shows.
            if (position == 0) {
                commonViewHolder.dateTv.setVisibility(View.VISIBLE);
            } else {
                BaseChat temp = mList.get(position - 1);
                if (chat.getDate() - temp.getDate() < 1 * 60 * 1000) {
                    commonViewHolder.dateTv.setVisibility(View.GONE);
                } else {
                    commonViewHolder.dateTv.setVisibility(View.VISIBLE);
                }
            }

            // The avatar source depends on the user's letter field. A letter containing the robot
            // string loads the icon for the user's robot type, and one containing 知音 loads the
            // fixed icon. Any other letter, or a null one, loads the user's own avatar with the
            // default picture as placeholder.
            if ( userInfo !=null ) {
                if ( commonViewHolder.avatarIv != null ) {
                    String letter = userInfo.getLetter();

                    if ( letter != null ) {
                        if ( letter.contains(mContext.getString(R.string.qh_robot)) ) {
                            NewBitmapManager.loadBitmap(mObject, MatchUtil.getRobotIcon(userInfo.getType()), commonViewHolder.avatarIv);
                        } else {
                            if ( letter.contains("知音") ) {
                                NewBitmapManager.loadBitmap(mObject, R.mipmap.icon_zhiyin, commonViewHolder.avatarIv);
                            } else {
                                NewBitmapManager.loadBitmapForAvatar(mObject, userInfo.getUid(), userInfo.getAvatarId(), R.mipmap.icon_default_avatar, commonViewHolder.avatarIv);
                            }
                        }

                    } else {
                        // 头像
                        NewBitmapManager.loadBitmapForAvatar(mObject, userInfo.getUid(), userInfo.getAvatarId(), R.mipmap.icon_default_avatar, commonViewHolder.avatarIv);
                    }
                }

                // nameView exists only in some layouts. The shown name prefers the remark and
                // falls back to the nickname when the remark is null or empty.
                if (commonViewHolder.nameView != null) {
                    commonViewHolder.nameView.setVisibility(mType == 2 ? View.VISIBLE : View.GONE);

                    String remark = userInfo.getRemark();
                    if (TextUtils.isEmpty(remark)) {
                        remark = userInfo.getNickname();
                    }

                    commonViewHolder.nameView.setText(remark);
                }

            } else {
                // Without user info the row gets an empty name and the default avatar, so a
                // recycled row does not keep the previous sender's picture.
                if ( commonViewHolder.nameView != null ) {
                    commonViewHolder.nameView.setText("");
                }
                if ( commonViewHolder.avatarIv != null ) {
                    NewBitmapManager.loadBitmap(mObject, R.mipmap.icon_default_avatar, commonViewHolder.avatarIv);
                }
            }

            // Send state drives two views. State 1 shows only the progress bar, 3 shows only the
            // tappable state icon (handled by mStateListener), and 2, 4 and 5 hide both. Any other
            // state leaves both views as the recycled holder last had them.
            if ( commonViewHolder.progressBar!=null && commonViewHolder.stateIv!=null ) {
                switch (chat.getState()) {
                    case 1:
                        commonViewHolder.progressBar.setVisibility(View.VISIBLE);
                        commonViewHolder.stateIv.setVisibility(View.GONE);
                        break;
                    case 2:
                        commonViewHolder.progressBar.setVisibility(View.GONE);
                        commonViewHolder.stateIv.setVisibility(View.GONE);
                        break;
                    case 3:
                        commonViewHolder.progressBar.setVisibility(View.GONE);
                        commonViewHolder.stateIv.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                    case 5:
                        commonViewHolder.progressBar.setVisibility(View.GONE);
                        commonViewHolder.stateIv.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        // Text containing a closing font tag is parsed as HTML so that its colour markup shows;
        // other text is set as it is. A null text sets nothing and leaves whatever the view held.
        if (holder instanceof TextViewHolder && chat instanceof TextChat) {
            TextChat        textChat        = (TextChat) chat;
            TextViewHolder  textViewHolder  = (TextViewHolder) holder;
            String content=textChat.getText();
            if (content!=null) {
                if (content.contains("</font>")) {
                    textViewHolder.contentTv.setText(Html.fromHtml(content));
                } else {
                    textViewHolder.contentTv.setText(content);
                }
            }

        } else if (holder instanceof ImageViewHolder) {
            // The same params object is resized in place and applied again after the branch.
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            ViewGroup.LayoutParams params = imageViewHolder.contentIv.getLayoutParams();

            if (chat instanceof ImageChat) {
                ImageChat imageChat = (ImageChat) chat;

                int width  = imageChat.getWidth();
                int height = imageChat.getHeight();

                Log.i(TAG, "width=" + width + ",height=" + height);
                // Known dimensions are fitted into maxWidth by twice maxWidth, keeping the aspect
                // ratio; images already inside both caps keep their own size. If maxWidth comes
                // out as 360 px, a 400x300 image is not more than twice as tall as wide, so width
                // becomes 360 and height 360*300/400 = 270. A 200x1000 image is, so height becomes
                // 720 and width 200*720/1000 = 144.
                if (width > 0 && height > 0) {
                    int maxWidth = ScreenUtil.dip2px(MAX_WIDTH); // 最大宽度
                    int maxHeight = maxWidth * 2;
                    if (width > maxWidth || height > maxHeight) {
                        if (height > width * 2) {
                            height = maxHeight;
                            width = width * height / imageChat.getHeight();
                        } else {
                            width = maxWidth;
                            // On the right, height still holds the original height while width is
                            // already the capped value, so the result keeps the original
                            // height-to-width ratio.
                            height = width * height / imageChat.getWidth();
                        }
                    }

                    params.width = width;
                    params.height = height;
                } else {
                    // Missing or non-positive sizes get a 120 dp square, but loadBitmap below
                    // still receives the raw width and height.
                    params.width = ScreenUtil.dip2px(120);
                    params.height = ScreenUtil.dip2px(120);
                }
                Log.i(TAG, "params.width=" + params.width + ",height=" + params.height);

                NewBitmapManager.loadBitmap(mObject, imageChat.getPath(), imageChat.getFileId(), R.mipmap.icon_chat_default_image, width, height, 0, imageViewHolder.contentIv);

            } else if (chat instanceof FaceChat) {
                // Faces are always a 120 dp square, loaded from a resource id at that size.
                FaceChat faceChat = (FaceChat) chat;
                int size = ScreenUtil.dip2px(120);
                params.width = size;
                params.height = size;
                imageViewHolder.contentIv.setLayoutParams(params);

                NewBitmapManager.loadBitmap(mObject, faceChat.getResId(), params.width, params.height, 0, imageViewHolder.contentIv);
            }

            imageViewHolder.contentIv.setLayoutParams(params);

        } else if (holder instanceof RecordViewHolder && chat instanceof RecordChat) {
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            RecordChat recordChat = (RecordChat) chat;
            // Bubble padding grows with clip length up to 20 seconds; 20 seconds or more keeps the
            // full 120 dp. The division runs first, on integers, so if 120 dp is 360 px, each
            // second is worth 360/20 = 18 px and a 5-second clip gets 90 px.
            long max_duration = 20;
            long duration     = recordChat.getDuration();
            int width = ScreenUtil.dip2px(120);
            int minWidth = width;
            if (duration < max_duration) {
                width = (int) (minWidth / max_duration * duration);
            }

            // The duration-based padding goes on the left for this user's clips and on the right
            // for others, with 8 dp on the opposite side.
            if (Constant.UID == recordChat.getFromId()) {
                recordViewHolder.recordLayout.setPadding(width, 0, ScreenUtil.dip2px(8), 0);
            } else {
                recordViewHolder.recordLayout.setPadding(ScreenUtil.dip2px(8), 0, width, 0);
            }

            if ( recordViewHolder.stateView != null ) {
                // stateView is optional in the layout; when present it stays visible for every
                // state except 5.
                recordViewHolder.stateView.setVisibility(recordChat.getState() != 5 ? View.VISIBLE : View.GONE);
            }

            // The seconds label shows only for a non-zero duration in state 2, 4 or 5, as the
            // number followed by a double quote, so 7 seconds reads 7".
            if (recordChat.getDuration() == 0 || (recordChat.getState() != 2 &&  recordChat.getState() != 4 && recordChat.getState() != 5) ) {
                recordViewHolder.durationTv.setVisibility(View.GONE);
            } else {
                recordViewHolder.durationTv.setVisibility(View.VISIBLE);
                recordViewHolder.durationTv.setText(String.format(Locale.getDefault(), "%d\"", recordChat.getDuration()));
            }

            // When this position is the one AudioAnimManager tracks, the newly bound row view is
            // handed to it, so after recycling it works on the view that now shows that clip.
            if (position == AudioAnimManager.getPosition()) {
                AudioAnimManager.setView(recordViewHolder.itemView);
            }

        } else if (holder instanceof FileViewHolder && chat instanceof FileChat) {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            FileChat fileChat = (FileChat) chat;

            // The icon is chosen from the file name, and the size text is formatted from the
            // recorded byte count.
            fileViewHolder.nameView.setText(fileChat.getFileName());
            fileViewHolder.sizeView.setText(FileUtil.fileSizeToString(fileChat.getFileSize()));
            fileViewHolder.imageView.setImageResource(FileUtil.getFileResId(fileChat.getFileName()));

            // Sent files show no download state. A received file shows as downloaded only when its
            // path names an existing regular file whose length is within one thousandth of that
            // length of the recorded size. For example, a 2,000,000-byte local file allows a
            // difference of 2,000, so a recorded size of 1,999,500 counts as downloaded.
            if (Constant.UID == fileChat.getFromId()) {
                fileViewHolder.fileStateView.setVisibility(View.GONE);
            } else {
                fileViewHolder.fileStateView.setVisibility(View.VISIBLE);
                String path = fileChat.getPath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    boolean exists = (file.exists() && file.isFile());
                    boolean isDown = exists && Math.abs(file.length() - fileChat.getFileSize()) <= (file.length() / 1000);

                    fileViewHolder.fileStateView.setText(isDown ? R.string.qh_downloaded : R.string.qh_no_download);

                } else {
                    fileViewHolder.fileStateView.setText(R.string.qh_no_download);
                }
            }


        } else if (holder instanceof ShortVideoViewHolder && chat instanceof VideoChat) {
            ShortVideoViewHolder videoViewHolder = (ShortVideoViewHolder) holder;
            VideoChat videoChat = (VideoChat) chat;

            int width = videoChat.getWidth();
            int height = videoChat.getHeight();

            String path = videoChat.getThumbPath();

            // With no stored thumbnail path, a new timestamped .png path under the short-video
            // thumb folder is built. The folder is created if it is absent, and the path then goes
            // to loadBitmap together with the thumb id.
            if (TextUtils.isEmpty(path)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                path = com.selrilia.qlink.util.FileUtil.getShortVideoPath(mContext) + File.separator + "thumb" + File.separator + sdf.format(System.currentTimeMillis()) + ".png";
            }
            File file = new File(com.selrilia.qlink.util.FileUtil.getShortVideoPath(mContext) + File.separator + "thumb");
            if(!file.exists()){
                file.mkdirs();
            }
            int duration = videoChat.getDuration();

            Log.i(TAG, "width=" + width + ",height=" + height);

            ViewGroup.LayoutParams params = videoViewHolder.videoIv.getLayoutParams();
            // Same fit as the image branch: at most maxWidth wide and twice that high, keeping the
            // aspect ratio; unknown sizes fall back to 120 by 80 dp.
            if (width > 0 && height > 0) {
                int maxWidth = ScreenUtil.dip2px(MAX_WIDTH); // 最大宽度
                int maxHeight = maxWidth * 2;
                if (width > maxWidth || height > maxHeight) {
                    if (height > width * 2) {
                        height = maxHeight;
                        width = width * height / videoChat.getHeight();
                    } else {
                        width = maxWidth;
                        height = width * height / videoChat.getWidth();
                    }
                }

                params.width = width;
                params.height = height;
            } else {
                params.width = ScreenUtil.dip2px(120);
                params.height = ScreenUtil.dip2px(80);
            }

            Log.i(TAG, "params.width=" + params.width + ",height=" + params.height);

            videoViewHolder.videoIv.setLayoutParams(params);
            NewBitmapManager.loadBitmap(mObject, path, videoChat.getThumbId(), R.mipmap.icon_chat_default_image, width, height, 0, videoViewHolder.videoIv);


            // Duration is in seconds and is shown as minutes:seconds, so 125 gives 02:05.
            videoViewHolder.timeTv.setText(String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60));
            videoViewHolder.playIv.setVisibility(View.VISIBLE);

        } else if (holder instanceof VideoViewHolder && chat instanceof TextChat) {
            // Call records arrive as TextChat entries. Code 10 shows the video icon and any other
            // code the audio icon, each in its sent or received variant.
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            TextChat videoChat = (TextChat) chat;
            videoViewHolder.textView.setText(videoChat.getText());
            if (videoChat.getType() == 10) {
                videoViewHolder.videoView.setImageResource(Constant.UID == videoChat.getFromId() ? R.mipmap.icon_to_video : R.mipmap.icon_from_video);
            } else {
                videoViewHolder.videoView.setImageResource(Constant.UID == videoChat.getFromId() ? R.mipmap.icon_to_audio : R.mipmap.icon_from_audio);
            }

        } else if (holder instanceof MpsViewHolder && chat instanceof MpsChat) {
            MpsViewHolder mpsViewHolder = (MpsViewHolder)holder;
            MpsChat mpsChat = (MpsChat) chat;

            // Forwarded merchant card: the icon is picked from package name and module, and the
            // date is formatted with DateUtil.FORMATYMD.
            mpsViewHolder.imageView.setImageResource(PackageNameUtil.getIcon(mpsChat.getPackageName(), mpsChat.getModule()));
            mpsViewHolder.nameView.setText(mpsChat.getMpsName());
            mpsViewHolder.dateView.setText(DateUtil.formatDate(DateUtil.FORMATYMD,new Date(mpsChat.getDate())));

            if (mpsViewHolder.companyView != null) {
                String company = mpsChat.getCompany();
                // An empty company, or the literal text null, is replaced by the default label
                // before it goes into the forwarded-from template.
                if (TextUtils.isEmpty(company) || "null".equals(company)) {
                    company = "商家";
                }
                mpsViewHolder.companyView.setText(String.format(Locale.getDefault(), "来自%s的转发", company));
            }

        } else if (holder instanceof MPSBroadcastViewHolder && chat instanceof MpsChat) {
            // Broadcast card: the name, an optional description with the same company fallback,
            // and the cover loaded with the file icon as placeholder.
            MPSBroadcastViewHolder mpsViewHolder = (MPSBroadcastViewHolder)holder;
            MpsChat mpsChat = (MpsChat) chat;

            mpsViewHolder.nameView.setText(mpsChat.getName());
            if(mpsViewHolder.descView !=null){
                String company = mpsChat.getCompany();
                if(TextUtils.isEmpty(company)||"null".equals(company)){
                    company = "商家";
                }
                mpsViewHolder.descView.setText(String.format(Locale.getDefault(), "来自%s的转发", company));
            }

            NewBitmapManager.loadBitmap(mObject, mpsChat.getCover(), R.mipmap.icon_file, 0, mpsViewHolder.imageView);

        } else if (holder instanceof DumiViewHolder && chat instanceof DumiChat) {
            DumiViewHolder dumiViewHolder = (DumiViewHolder)holder;
            DumiChat dumiChat = (DumiChat) chat;

            NewBitmapManager.loadBitmap(mObject, dumiChat.getImageUrl(), R.mipmap.icon_file, 0, dumiViewHolder.imageView);
            dumiViewHolder.titleView.setText(dumiChat.getTitle());
            dumiViewHolder.descView.setText(dumiChat.getDesc());

        } else if (holder instanceof XiaoduViewHolder && chat instanceof DumiChat) {
            // Reads the same DumiChat fields as the Dumi card, plus the origin, which gets the
            // same empty-or-null fallback as the merchant rows.
            XiaoduViewHolder xiaoduViewHolder = (XiaoduViewHolder)holder;
            DumiChat dumiChat = (DumiChat) chat;

            NewBitmapManager.loadBitmap(mObject, dumiChat.getImageUrl(), R.mipmap.icon_file, 0, xiaoduViewHolder.imageView);
            xiaoduViewHolder.titleView.setText(dumiChat.getTitle());
            xiaoduViewHolder.descView.setText(dumiChat.getDesc());

            String company = dumiChat.getOrigin();
            if (TextUtils.isEmpty(company) || "null".equals(company)) {
                company = "商家";
            }
            xiaoduViewHolder.companyView.setText(String.format(Locale.getDefault(), "来自%s", company));

        } else if (holder instanceof AlarmViewHolder && chat instanceof AlarmChat) {
            AlarmViewHolder AlarmViewHolder = (AlarmViewHolder)holder;
            AlarmChat AlarmChat = (AlarmChat) chat;
            // The tip string is a format template that alarm types 1 to 3 fill with their own
            // label; any other type leaves the template text unformatted.
            String content = mContext.getString(R.string.qh_alarm_tip1);
            switch(AlarmChat.getAlarmType()) {
                case 1:
                    content =  String.format(Locale.getDefault(), content, mContext.getString(R.string.qh_alarm_1));
                    break;

                case 2:
                    content =  String.format(Locale.getDefault(), content, mContext.getString(R.string.qh_alarm_2));
                    break;
                case 3:
                    content =  String.format(Locale.getDefault(), content, mContext.getString(R.string.qh_alarm_3));
                    break;
                default:
                    break;
            }
            AlarmViewHolder.alarmView.setText(content);

        } else if (holder instanceof SystemViewHolder && chat instanceof TextChat) {
            SystemViewHolder systemViewHolder = (SystemViewHolder) holder;
            TextChat textChat = (TextChat) chat;
            systemViewHolder.contentTv.setText(String.format(Locale.getDefault(), "%s", textChat.getText()));

        } else if ( chat instanceof ZhiyinChat ) {
            // This branch tests only the chat class; the holder class then chooses list or
            // single-item display from the same Zhiyin data.
            ZhiyinChat zhiyinChat = (ZhiyinChat) chat;
            Zhiyin zhiyin = zhiyinChat.getZhiyin();
            List<ZhiyinResult> list = zhiyin.getList();

            if ( holder instanceof ZhiyinListViewHolder ) { //列表
                ZhiyinListViewHolder zhiyinListViewHolder = (ZhiyinListViewHolder)holder;
                zhiyinListViewHolder.titleTv.setText(zhiyin.getTitle());
                zhiyinListViewHolder.setAdapter(list);

            } else if ( holder instanceof ZhiyinItemViewHolder ) {
                ZhiyinItemViewHolder zhiyinItemViewHolder = (ZhiyinItemViewHolder)holder;
                // A single-item row shows only the first result, as FAQ: followed by its question,
                // with the answer below; with a null or empty list both texts are hidden.
                if ( list==null || list.isEmpty() ) {
                    zhiyinItemViewHolder.titleTv.setVisibility(View.GONE);
                    zhiyinItemViewHolder.answerTv.setVisibility(View.GONE);
                } else {
                    ZhiyinResult item = list.get(0);
                    zhiyinItemViewHolder.titleTv.setVisibility(View.VISIBLE);
                    zhiyinItemViewHolder.answerTv.setVisibility(View.VISIBLE);
                    zhiyinItemViewHolder.titleTv.setText(String.format(Locale.getDefault(), "FAQ:%s", item.getQuestion()));
                    zhiyinItemViewHolder.answerTv.setText(item.getAnswer());
                }
            }

        } else if (holder instanceof ReceptionViewHolder && chat instanceof ReceptionChat) {
            ReceptionChat ReceptionChat = (ReceptionChat) chat;
            ReceptionViewHolder receptionViewHolder = (ReceptionViewHolder)holder;
            String content=ReceptionChat.getText();
            // Non-empty visitor text is wrapped in quotes and placed into the tell-you template;
            // empty or null text uses the have-visit string instead.
            if(content != null && !content.isEmpty()){
                content =  " \" " + content + " \" ";
                content = mContext.getString(R.string.reception_tell_you,content);
            }else{
                content = mContext.getString(R.string.reception_have_visit);
            }
            receptionViewHolder.ReceptionTextTv.setText(content);
            NewBitmapManager.loadBitmap(mObject,ReceptionChat.getFileId(), R.mipmap.reception_chat_default, 0, receptionViewHolder.ReceptionViewIv);
        }else if (holder instanceof RobotMovieListViewHolder && chat instanceof RobotReplyChat) {
            RobotReplyChat robotReplyChat = (RobotReplyChat) chat;
            RobotMovieListViewHolder robotMovieListViewHolder = (RobotMovieListViewHolder)holder;
            // The movie list is rebuilt only when the reply carries a message; otherwise the
            // holder keeps its previous adapter contents.
            if (robotReplyChat.getDuerMsg() != null) {
                robotMovieListViewHolder.setAdapter(robotReplyChat.getDuerMsg());
            }
        }else if(holder instanceof RobotNewsListViewHolder && chat instanceof RobotReplyChat) {
            RobotReplyChat robotReplyChat = (RobotReplyChat) chat;
            RobotNewsListViewHolder robotNewsListViewHolder = (RobotNewsListViewHolder) holder;
            DuerMsg message = robotReplyChat.getDuerMsg();
            // Only a reply with exactly one view fills the news list, using that view's entries,
            // which is the same shape getItemViewType checked.
            if(message.getResult().getViews().size() == 1){
                robotNewsListViewHolder.setAdapter(message.getResult().getViews().get(0).getList());
            }
        }else if(holder instanceof RobotWeatherViewHolder && chat instanceof RobotReplyChat) {
            RobotReplyChat robotReplyChat = (RobotReplyChat)chat;
            RobotWeatherViewHolder robotWeatherViewHolder = (RobotWeatherViewHolder)holder;
            String content = robotReplyChat.getText();
            String title = robotReplyChat.getTitle();
            // The weather card is filled only when both text and title are non-empty; otherwise
            // nothing on it changes.
            if(content!=null&&title!=null&&content.length()!=0&&title.length()!=0) {
                robotWeatherViewHolder.WeatherTextTv.setText(content);
                robotWeatherViewHolder.WeatherTitleTv.setText(title);
                NewBitmapManager.loadBitmap(mObject, robotReplyChat.getImgUrl(), R.mipmap.reception_chat_default, 0, robotWeatherViewHolder.WeatherViewIv);
            }
        }else if(holder instanceof TextViewHolder && chat instanceof RobotReplyChat){
            RobotReplyChat robotReplyChat = (RobotReplyChat)chat;
            TextViewHolder textViewHolder = (TextViewHolder)holder;
            String replyType = robotReplyChat.getReplyType();
            String content = null;
            // This branch is reached only when no earlier branch matched. A null reply type leaves
            // the row as it is; unsupported gives a fixed message and text uses the reply text.
            // Weather builds a summary of city, today and condition, then a blank line, then
            // temperature range, wind, air quality and source, each on its own line.
            if(replyType==null){
                return;
            }else if(replyType.equals("xunfei_unsupport")){
                content = mContext.getString(R.string.robot_unsupport);
            }else if(replyType.equals("xunfei_text")){
                content = robotReplyChat.getText();
            }else if(replyType.equals("xunfei_weather")){
                content = robotReplyChat.getXunfeiWeather().getCity()+mContext.getString(R.string.robot_today)+robotReplyChat.getXunfeiWeather().getWeather()+"\n\n"+
                 mContext.getString(R.string.robot_temperature)+robotReplyChat.getXunfeiWeather().getTempRange()+"\n"+
                        mContext.getString(R.string.robot_wind)+robotReplyChat.getXunfeiWeather().getWind()+"\n"+
                        mContext.getString(R.string.robot_air_quality)+robotReplyChat.getXunfeiWeather().getAirQuality()+"\n"+
                        mContext.getString(R.string.robot_come_from)+robotReplyChat.getXunfeiWeather().getSourceName();
            }
            // An unknown reply type leaves content null, so nothing is set and the row keeps its
            // earlier text.
            if(content!=null&&content.length()!=0){
                textViewHolder.contentTv.setText(content);
            }
        }
    }

    /**
     * This only stores the listener; the holders read the field each time an event fires.
     */
    public void setOnStateClickListener(OnStateClickListener l) {
        this.mStateListener = l;
    }

    public void setOnZhiyinItemClickListener(OnZhiyinItemClickListener l) {
        this.mZhiyinListener = l;
    }

    public void setOnAvatarLongClickListener(onAvatarLongClickListener l) {
        this.mAvatarLongClickListener = l;
    }

    //状态点击事件监听器
    public interface OnStateClickListener {
        /**
         * Called when the state icon, shown for state 3, is tapped, with the message of that row.
         */
        void onState(View view, BaseChat chat);
    }

    //知音item点击事件监听器
    public interface OnZhiyinItemClickListener {
        /**
         * Receives whatever ZhiyinAdapter.getItem returns for the tapped index of a Zhiyin list
         * row.
         */
        void onItemClick(View view, ZhiyinResult data);
    }

    //头像长按点击事件监听器
    public interface onAvatarLongClickListener {
        /**
         * The return value is passed back as the long-click result, so returning true consumes the
         * press.
         */
        boolean onItemLongClick(View view,UserInfo userInfo);
    }

    // 公共ViewHolder
    private class CommonViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looks up the shared views by id; any of them may be null when a layout lacks it, which
         * is why binding checks each one before use. The avatar and state handlers are attached
         * once here and fetch the row's message through getLayoutPosition when they fire.
         */
        ImageView  avatarIv; // 用户头像
        TextView   dateTv;  // 日期
        TextView   nameView; // 用户昵称
        ProgressBar progressBar;// 进度条
        ImageView   stateIv;

        private CommonViewHolder(View itemView) {
            super(itemView);
            dateTv = (TextView) itemView.findViewById(R.id.chat_date_tv);
            avatarIv = (ImageView) itemView.findViewById(R.id.chat_avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.chat_name_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.chat_state_pb);
            stateIv = (ImageView) itemView.findViewById(R.id.chat_state_iv);

            if ( avatarIv != null ) {
                avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 头像点击事件，展示联系信息
                        BaseChat chat = mList.get(getLayoutPosition());
                        // Rows without user info ignore the tap; otherwise the tapped user's
                        // detail screen opens.
                        if (chat == null || chat.getUserInfo() == null) {
                            return;
                        }

                        UserInfo userInfo = chat.getUserInfo();
                        FriendDetailActivity.startActivity(mContext, userInfo);

                    }
                });
                avatarIv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Without a listener, or without user info, the long press is not
                        // consumed.
                        if(mAvatarLongClickListener!=null) {
                            BaseChat chat = mList.get(getLayoutPosition());
                            if (chat == null || chat.getUserInfo() == null) {
                                return false;
                            }
                            UserInfo userInfo = chat.getUserInfo();
                            return mAvatarLongClickListener.onItemLongClick(view,userInfo);
                        }
                        return false;
                    }
                });
            }

            // The icon forwards the row's message to mStateListener; with no listener the tap does
            // nothing.
            if (stateIv != null) {
                stateIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( mStateListener != null ) {
                            BaseChat chat = mList.get(getLayoutPosition());
                            mStateListener.onState(v,chat);
                        }
                    }
                });
            }
        }
    }

    // 系统消息ViewHolder
    private class SystemViewHolder extends CommonViewHolder {
        /**
         * Filled with the message text passed through a %s format.
         */
        TextView contentTv; // 内容Tv

        private SystemViewHolder(View itemView) {
            super(itemView);
            contentTv = (TextView) itemView.findViewById(R.id.chat_system_tv);
        }
    }

    //Reception触觉访客列表ViewHolder
    private class ReceptionViewHolder extends CommonViewHolder {
        RelativeLayout layout;
        ImageView        ReceptionViewIv;
        TextView         ReceptionTextTv;

        private ReceptionViewHolder(View itemView) {
            super(itemView);

            layout          = (RelativeLayout) itemView.findViewById(R.id.chat_reception_layout);
            ReceptionViewIv = (ImageView) itemView.findViewById(R.id.chat_image_reception_iv);
            ReceptionTextTv = (TextView) itemView.findViewById(R.id.chat_text_reception_tv);
            // A tap chooses between the picture and the live screen. A visitor message older than
            // 30 seconds, or whose stored state is 5, opens its picture by file id; a newer one
            // opens the video screen. For example, a message 45,000 ms old opens the picture.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    ReceptionChat ReceptionChat = (ReceptionChat) chat;
                    mChatDBManager = ChatDBManager.getInstance(mContext);
                    // The state is read from the database rather than from the in-memory message,
                    // so a state stored elsewhere after binding is seen here.
                    int state = mChatDBManager.queryById(chat.getId()).getState();
                    android.util.Log.i(TAG, "state:" + state);
                    if ( ((System.currentTimeMillis() - chat.getDate()) > 30* 1000) || (state == 5) ) { // 已过期
                        if(chat instanceof ReceptionChat) {
                            PictureBrowseActivity.startActivity(mContext, Long.valueOf(ReceptionChat.getFileId()), R.mipmap.reception_chat_default);
                        }
                    }else{ // 未过期
                        ReceptionVideoActivity.startActivity(mContext, ReceptionChat);
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses go to the inherited mLongListener with the position and
                    // message; without it the press is not consumed. The other holders below
                    // repeat this pattern.
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    //小尤回复新闻列表ViewHolder
    private class RobotNewsListViewHolder extends CommonViewHolder {

        /**
         * Created on the first bind and reused on later binds of this holder.
         */
        RobotNewsAdapter adapter;
        LinearLayout     layout;
        NoScrollListView listView;

        private RobotNewsListViewHolder(View itemView) {
            super(itemView);
            layout          = (LinearLayout) itemView.findViewById(R.id.chat_news_layout);
            listView        = (NoScrollListView) itemView.findViewById(R.id.chat_news_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A tapped entry opens its url in the web view with its title; entries with a
                    // null or empty url do nothing.
                    DuerMsg.ResultBean.ViewsBean.ListBean item = adapter.getItem(i);
                    if ( item == null ) {
                        return ;
                    }
                    String newsUrl = item.getUrl();
                    String title = item.getTitle();

                    if(newsUrl != null&&newsUrl.length()!=0){
                        WebViewActivity.startActivity(mContext,title,newsUrl);
                    }

                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }

        /**
         * The first call builds the adapter; later calls swap its list and set it on the list view
         * again, so the rows are rebuilt from the new entries.
         */
        public void setAdapter(List<DuerMsg.ResultBean.ViewsBean.ListBean> list){
            Log.i(TAG, "adapter=" + (adapter == null));
            if ( adapter == null ) {
                adapter = new RobotNewsAdapter(mContext,list);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(list);
                listView.setAdapter(adapter);
            }
        }
    }

    //小尤回复天气ViewHolder
    private class RobotWeatherViewHolder extends CommonViewHolder {
        ImageView        WeatherViewIv;
        TextView         WeatherTextTv;
        TextView         WeatherTitleTv;
        RelativeLayout   WeatherRelativeLayout;

        private RobotWeatherViewHolder(View itemView) {
            super(itemView);

            WeatherViewIv = (ImageView) itemView.findViewById(R.id.chat_robot_weather_content_iv);
            WeatherTextTv = (TextView) itemView.findViewById(R.id.chat_robot_weather_content_tv);
            WeatherTitleTv = (TextView) itemView.findViewById(R.id.chat_robot_weather_title_tv);
            WeatherRelativeLayout = (RelativeLayout)itemView.findViewById(R.id.chat_robot_weather_layout);

            // Opens the reply's url with an empty title; the message is read at tap time, and
            // non-robot messages are ignored.
            WeatherRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if(chat instanceof RobotReplyChat) {
                        RobotReplyChat robotReplyChat = (RobotReplyChat) chat;
                        String WeatherUrl = robotReplyChat.getUrl();
                        WebViewActivity.startActivity(mContext, "", WeatherUrl);
                    }
                }
            });
        }
    }

    //小尤回复百科ViewHolder
    private class RobotBaikeViewHolder extends CommonViewHolder {
        ImageView        BaikeViewIv;
        TextView         BaikeTextTv;
        RelativeLayout   BaikeRelativeLayout;

        private RobotBaikeViewHolder(View itemView) {
            super(itemView);

            BaikeViewIv = (ImageView) itemView.findViewById(R.id.chat_robot_baike_content_iv);
            BaikeTextTv = (TextView) itemView.findViewById(R.id.chat_robot_baike_content_tv);
            BaikeRelativeLayout = (RelativeLayout)itemView.findViewById(R.id.chat_robot_baike_layout);

            BaikeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if(chat instanceof RobotReplyChat) {
                        RobotReplyChat robotReplyChat = (RobotReplyChat) chat;
                        String WeatherUrl = robotReplyChat.getUrl();
                        WebViewActivity.startActivity(mContext, "", WeatherUrl);
                    }
                }
            });
        }
    }

    //小尤回复电影ViewHolder
    private class RobotMovieListViewHolder extends CommonViewHolder {

        /**
         * Built in setAdapter from the reply's views, so each list row is one view of the reply.
         */
        RobotMovieAdapter adapter;
        LinearLayout     layout;
        NoScrollListView listView;

        private RobotMovieListViewHolder(View itemView) {
            super(itemView);

            layout          = (LinearLayout) itemView.findViewById(R.id.chat_news_layout);
            listView        = (NoScrollListView) itemView.findViewById(R.id.chat_news_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The entry's own url is tried first. Failing that, the first element of its
                    // nested list supplies url and title. Nothing opens when neither url is
                    // non-empty.
                    DuerMsg.ResultBean.ViewsBean item = adapter.getItem(i);
                    if ( item == null ) {
                        return ;
                    }
                    String MovieUrl = item.getUrl();

                    if(MovieUrl != null&&MovieUrl.length()!=0){
                        WebViewActivity.startActivity(mContext, "", MovieUrl);
                    }else{
                        List<DuerMsg.ResultBean.ViewsBean.ListBean> list = item.getList();
                        if(list!=null && !list.isEmpty()){
                            MovieUrl = list.get(0).getUrl();
                            String Title2 = list.get(0).getTitle();
                            if(MovieUrl !=null && !MovieUrl.isEmpty())
                                WebViewActivity.startActivity(mContext, Title2, MovieUrl);
                        }
                    }


                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }

        /**
         * The bind branch calls this only with a non-null message; its result's views become the
         * adapter data, which is created once and then reused.
         */
        public void setAdapter(DuerMsg message){
            Log.i(TAG, "adapter=" + (adapter == null));
            if ( adapter == null ) {
                adapter = new RobotMovieAdapter(mContext,message.getResult().getViews());
                listView.setAdapter(adapter);
            } else {
                adapter.setList(message.getResult().getViews());
                listView.setAdapter(adapter);
            }
        }
    }

    //知音（item）ViewHolder
    private class ZhiyinItemViewHolder extends CommonViewHolder {
        /**
         * Only a long press is wired on this row; a plain tap does nothing.
         */
        LinearLayout layout;
        TextView titleTv;
        TextView answerTv;

        private ZhiyinItemViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.chat_zhiyin_layout);
            titleTv = (TextView) itemView.findViewById(R.id.chat_zhiyin_title_tv);
            answerTv = (TextView) itemView.findViewById(R.id.chat_zhiyin_answer_tv);

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }
    }

    //知音（list）ViewHolder
    private class ZhiyinListViewHolder extends CommonViewHolder {

        ZhiyinAdapter    adapter;
        LinearLayout     layout;
        TextView         titleTv;
        NoScrollListView listView;

        private ZhiyinListViewHolder(View itemView) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.chat_zhiyin_layout);
            titleTv = (TextView) itemView.findViewById(R.id.chat_zhiyin_title_tv);
            listView = (NoScrollListView) itemView.findViewById(R.id.chat_zhiyin_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped result goes to mZhiyinListener; without one the tap is dropped.
                    ZhiyinResult item = adapter.getItem(i);

                    if ( mZhiyinListener != null ) {
                        mZhiyinListener.onItemClick(view,item);
                    }

                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                    return false;
                }
            });
        }

        /**
         * Same build-once, then swap-and-reattach pattern as the robot lists.
         */
        public void setAdapter(List<ZhiyinResult> list){
            Log.i(TAG, "adapter=" + (adapter == null));
            if ( adapter == null ) {
                adapter = new ZhiyinAdapter(mContext,list);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(list);
                listView.setAdapter(adapter);
            }
        }
    }

    // 安防报警ViewHolder
    private class AlarmViewHolder extends CommonViewHolder {
        /**
         * Two underlined link texts sit under the alarm message: one leads to the robot screen and
         * one to the alarm video.
         */
        LinearLayout    alarmLayout;
        TextView alarmView, eyeView, videoView;

        private AlarmViewHolder(View itemView) {
            super(itemView);

            alarmLayout = (LinearLayout) itemView.findViewById(R.id.chat_alarm_layout);
            alarmView    = (TextView) itemView.findViewById(R.id.chat_alarm_tv);
            eyeView      = (TextView) itemView.findViewById(R.id.chat_alarm_robot_eye_tv);
            videoView    = (TextView) itemView.findViewById(R.id.chat_alarm_robot_video_tv);

            // setFlags replaces all paint flags with the underline alone, so anti-aliasing has to
            // be switched on again right after.
            eyeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            eyeView.getPaint().setAntiAlias(true);//抗锯齿

            videoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            videoView.getPaint().setAntiAlias(true);//抗锯齿

            eyeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if (chat == null) {
                        return;
                    }

                    // The sender id is stored under the choosen_robot_uid key and committed before
                    // RobotMainActivity starts, so the value is already written when that screen
                    // opens.
                    SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance();
                    spu.writeSharedPreferences(mContext);
                    spu.putValue("choosen_robot_uid", chat.getFromId());
                    spu.commit();

                    Intent intent = new Intent(mContext, RobotMainActivity.class);
                    mContext.startActivity(intent);
                }
            });

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmChat chat = null;
                    BaseChat temp = mList.get(getLayoutPosition());
                    UserInfo info = null;
                    // Only an AlarmChat with user info opens the alarm screen, titled with the
                    // remark or, when that is empty, the nickname, and given the room id, alarm
                    // type and alarm time.
                    if (temp instanceof AlarmChat) {
                        chat = (AlarmChat) temp;
                        info = chat.getUserInfo();
                    }

                    if (chat != null && info != null) {
                        String remark = info.getRemark();
                        if (TextUtils.isEmpty(remark)) {
                            remark = info.getNickname();
                        }

                        ShowAlarmActivity.startActivity(mContext, remark, chat.getRoomId(), chat.getAlarmType(), chat.getAlarmTime());
                    }
                }
            });

            alarmLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    // 视频通话ViewHolder
    private class VideoViewHolder extends CommonViewHolder {
        LinearLayout videoLayout;
        ImageView videoView;
        TextView   textView;

        private VideoViewHolder(View itemView) {
            super(itemView);
            videoLayout = (LinearLayout) itemView.findViewById(R.id.chat_video_layout);
            videoView = (ImageView) itemView.findViewById(R.id.chat_video_iv);
            textView = (TextView) itemView.findViewById(R.id.chat_video_tv);

            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap goes to the inherited mListener with the position and message; what
                    // happens next is up to the caller.
                    if ( mListener != null ) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }


                }
            });

            videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    //Dumi
    private class DumiViewHolder extends CommonViewHolder {
        RelativeLayout mpsLayout;
        ImageView imageView;
        TextView  titleView;
        TextView  descView;

        private DumiViewHolder(View itemView) {
            super(itemView);

            mpsLayout  = (RelativeLayout) itemView.findViewById(R.id.chat_dumi_layout);
            imageView       = (ImageView) itemView.findViewById(R.id.chat_dumi_iv);
            titleView        = (TextView) itemView.findViewById(R.id.chat_dumi_title_tv);
            descView      = (TextView) itemView.findViewById(R.id.chat_dumi_desc_tv);

            // Opens the card's link titled with its title; a row whose message is not a DumiChat
            // ignores the tap.
            mpsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if ( chat instanceof DumiChat ) {
                        DumiChat chat_ = (DumiChat) chat;
                        WebViewActivity.startActivity(mContext, chat_.getTitle(), chat_.getLink());
                    }
                }
            });

            mpsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    //小度
    private class XiaoduViewHolder extends CommonViewHolder {
        RelativeLayout xiaoduLayout;
        ImageView imageView;
        TextView  titleView;
        TextView  descView;
        TextView  companyView;// 公司名字

        private XiaoduViewHolder(View itemView) {
            super(itemView);

            xiaoduLayout = (RelativeLayout) itemView.findViewById(R.id.chat_xiaodu_layout);
            imageView       = (ImageView) itemView.findViewById(R.id.chat_xiaodu_avatar_iv);
            titleView        = (TextView) itemView.findViewById(R.id.chat_xiaodu_title_tv);
            descView     = (TextView) itemView.findViewById(R.id.chat_xiaodu_desc_tv);
            companyView      = (TextView) itemView.findViewById(R.id.chat_xiaodu_company_tv);

            // Same link handling as the Dumi card, because these rows are also bound from
            // DumiChat.
            xiaoduLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if ( chat instanceof DumiChat ) {
                        DumiChat chat_ = (DumiChat) chat;
                        WebViewActivity.startActivity(mContext, chat_.getTitle(), chat_.getLink());
                    }
                }
            });

            xiaoduLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    //商家广播
    private class MPSBroadcastViewHolder extends CommonViewHolder {
        RelativeLayout mpsLayout;
        ImageView imageView;
        TextView  nameView;
        TextView  descView;

        private MPSBroadcastViewHolder(View itemView) {
            super(itemView);

            mpsLayout  = (RelativeLayout) itemView.findViewById(R.id.chat_mps_layout);
            imageView       = (ImageView) itemView.findViewById(R.id.chat_mps_iv);
            nameView        = (TextView) itemView.findViewById(R.id.chat_mps_name_tv);
            descView      = (TextView) itemView.findViewById(R.id.chat_mps_desc_tv);

            // Opens the broadcast's link titled with its name; a row whose message is not an
            // MpsChat ignores the tap.
            mpsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseChat chat = mList.get(getLayoutPosition());
                    if ( chat instanceof MpsChat ) {
                        MpsChat mpsChat = (MpsChat) chat;
                        WebViewActivity.startActivity(mContext, mpsChat.getName(), mpsChat.getLink());
                    }
                }
            });

            mpsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    //商家转发
    private class MpsViewHolder extends CommonViewHolder {
        RelativeLayout mpsLayout;
        ImageView imageView;
        TextView  nameView;
        TextView  dateView;
        TextView  companyView;// 公司名字

        private MpsViewHolder(View itemView) {
            super(itemView);

            mpsLayout  = (RelativeLayout) itemView.findViewById(R.id.chat_mps_layout);
            imageView       = (ImageView) itemView.findViewById(R.id.chat_mps_iv);
            nameView        = (TextView) itemView.findViewById(R.id.chat_mps_name_tv);
            dateView      = (TextView) itemView.findViewById(R.id.chat_mps_date_tv);
            companyView      = (TextView) itemView.findViewById(R.id.chat_mps_company_tv);

            // Forwarded merchant cards are handed to the caller through mListener rather than
            // opened here.
            mpsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });

            mpsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    // 文件ViewHolder
    private class FileViewHolder extends CommonViewHolder {
        RelativeLayout fileLayout;
        ImageView imageView;    // 文件icon
        TextView  nameView; // 文件名
        TextView  sizeView;// 文件大小
        TextView fileStateView;  // 文件状态

        private FileViewHolder(View itemView) {
            super(itemView);

            fileLayout  = (RelativeLayout) itemView.findViewById(R.id.chat_file_layout);
            imageView       = (ImageView) itemView.findViewById(R.id.chat_file_iv);
            nameView        = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
            sizeView      = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
            fileStateView      = (TextView) itemView.findViewById(R.id.chat_file_state_tv);

            // File taps go to the caller through mListener, which decides whether to download or
            // open.
            fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });

            fileLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongListener != null) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    // 录音ViewHolder
    private class RecordViewHolder extends CommonViewHolder {
        FrameLayout recordLayout; // 录音长度View
        ImageView recordIv;
        TextView  durationTv;
        View      stateView;

        /**
         * itemView is final because the click handler below passes the whole row view to the
         * listener.
         */
        private RecordViewHolder(final View itemView) {
            super(itemView);
            recordLayout = (FrameLayout) itemView.findViewById(R.id.chat_record_layout);
            recordIv = (ImageView) itemView.findViewById(R.id.chat_record_iv);
            durationTv   = (TextView) itemView.findViewById(R.id.chat_duration_tv);
            stateView    = itemView.findViewById(R.id.chat_record_state_view);

            // Passes the whole row view, not the tapped bubble, to mListener, together with the
            // position and message.
            recordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( mListener != null ) {
                        mListener.onItemClick(itemView, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });

            recordLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    // 图片类型ViewHolder（包括表情）
    private class ImageViewHolder extends CommonViewHolder {
        ImageView contentIv; // 内容图片

        private ImageViewHolder(View itemView) {
            super(itemView);
            contentIv = (ImageView) itemView.findViewById(R.id.chat_image_content_iv);
            // Image and face taps pass the image view itself to mListener.
            contentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( mListener != null ) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            contentIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    // 短视频ViewHolder
    private class ShortVideoViewHolder extends CommonViewHolder {
        ImageView videoIv; // 缩略图
        TextView timeTv;   // 时长
        View playIv;       // 播放图标

        private ShortVideoViewHolder(View itemView) {
            super(itemView);
            videoIv = (ImageView) itemView.findViewById(R.id.chat_short_video_iv);
            timeTv = (TextView) itemView.findViewById(R.id.chat_short_video_time_tv);
            playIv = itemView.findViewById(R.id.chat_short_video_play_iv);
            // Thumbnail taps go to mListener, which decides how to play the clip.
            videoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( mListener != null ) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
            videoIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        return mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }

                    return false;
                }
            });
        }
    }

    // 文字消息ViewHolder
    private class TextViewHolder extends CommonViewHolder {
        /**
         * contentTv carries both a long-click listener and a touch listener, and they cooperate
         * through the text_view_long_click tag.
         */
        TextView contentTv; // 内容Tv

        private TextViewHolder(View itemView) {
            super(itemView);

            contentTv = (TextView) itemView.findViewById(R.id.chat_text_content_tv);
            contentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( mLongListener != null ) {
                        // Records whether the long press was consumed, so that the touch listener
                        // can cancel the release that follows it.
                        boolean isHandle = mLongListener.onLongItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                        v.setTag(R.id.text_view_long_click, isHandle);
                        return isHandle;
                    }

                    return false;
                }
            });
            contentTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each press starts with the tag set to false. On release, a true tag rewrites
                    // the event to ACTION_CANCEL, so the text view does not also treat it as a
                    // tap. Returning false lets the view handle every event itself.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            v.setTag(R.id.text_view_long_click, false);
                            break;

                        case MotionEvent.ACTION_UP:
                            // 长按已处理时取消抬起事件，避免触发点击
                            Object isLongClick = v.getTag(R.id.text_view_long_click);
                            if ( isLongClick instanceof Boolean ) {
                                if ( (Boolean) isLongClick ) {
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                }
                            }
                            break;
                    }

                    return false;
                }
            });
        }
    }
}
