/*
 * Turns a raw chat record, whose type code and data string arrive together, into the matching
 * typed chat object. parseChat switches on the type code and passes the record to one private
 * builder per kind. A builder returns null when the record or its data is null, and the
 * robot-reply builder also returns null for a few empty replies; parseChat then returns the record
 * itself. Most builders read the data as JSON through org.json opt getters, so a missing key
 * becomes 0 or an empty string rather than an error. The class keeps no state between calls.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrilia.qlink.QHApplication;
import com.selrilia.qlink.entity.RobotReplyItems;
import com.selrilia.qlink.entity.Zhiyin;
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
import com.selrilia.qlink.entity.chat.XunfeiWeather;
import com.selrilia.qlink.entity.chat.ZhiyinChat;
import com.selrilia.qlink.util.FaceUtil;
import com.selrilia.qlink.util.JsonUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager {
    private static final String TAG = "ChatManager";

    /**
     * Never returns null for a non-null input, because a null result from a builder falls back to
     * the original record. For type 5 lock messages the input's type and data are rewritten in
     * place before the record is rebuilt as text, so callers holding the record see those changes.
     */
    public static BaseChat parseChat(BaseChat baseChat) {
        if (baseChat == null) {
            return null;
        }

        BaseChat chat;
        // The type code alone chooses how the same data string is read: as JSON for media, alarm
        // and robot types, or as literal text for type 0 and any unknown code.
        switch (baseChat.getType()) {
            case 0:
                chat = getTextChat(baseChat);
                break;

            // Types 1, 4 and 28 share one JSON layout, and all three become RecordChat.
            case 1:
            case 4:
            case 28:
                chat = getRecordChat(baseChat);
                break;

            case 2:
                chat = getImageChat(baseChat);
                break;

            case 3:
                chat = getFileChat(baseChat);
                break;

            case 8:
                chat = getShortVideoChat(baseChat);
                break;

            case 20:
                chat = getAlarmChat(baseChat);
                break;

            // Type 5 first builds an MpsChat. Only a message from the lock package is converted
            // further; every other package stays an MpsChat.
            case 5:
                chat = getMpsChat(baseChat);
                if (chat != null) {
                    MpsChat mpsChat = (MpsChat) chat;
                    // For the lock package, flag 5 gives the locked text and any other flag gives
                    // the unlocked text. The record is retagged as type 100, its data is replaced
                    // by that text, and it is rebuilt through getTextChat. Example: flag 5 leaves
                    // type 100 with data 机器人已上锁 shown as plain text.
                    if ("com.qihancloud.contact.mps.lock".equals(mpsChat.getPackageName())) {
                        String robotName = mpsChat.getFlag() == 5 ? "机器人已上锁" : "机器人已解锁";
                        baseChat.setType(100);
                        baseChat.setData(robotName);
                        chat = getTextChat(baseChat);
                    }
                }
                break;

            case 6:
                chat = getDumiChat(baseChat);
                break;

            case 23:
                chat = getReceptionChat(baseChat);
                break;

            /**
             * 智音语音消息
             */
            case 98:
            // Types 98 and 99 both go to the Gson-based builder.
            case 99:
                chat = getZhiyinChat(baseChat);
                break;

            case 24:
                chat = getFaceChat(baseChat);
                break;

            case 25:
                chat = getRobotReplyChat(baseChat);
                break;

            // Any unlisted type code, including the 100 set above, is shown as plain text using
            // the raw data string.
            default:
                chat = getTextChat(baseChat);
                break;
        }

        return chat != null ? chat : baseChat;
    }

    /**
     * The whole data string becomes the text without any parsing. Null comes back only when there
     * is no data.
     */
    private static TextChat getTextChat(BaseChat baseChat) {
        TextChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new TextChat(baseChat);
            chat.setText(baseChat.getData());
            Log.i(TAG, "data=" + baseChat.getData());
        }
        return chat;
    }

    /**
     * Reads the dimensions, file id, size, path, name and md5 from a JSON object. Missing keys
     * give 0 or empty strings.
     */
    private static ImageChat getImageChat(BaseChat baseChat) {
        ImageChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new ImageChat(baseChat);
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                chat.setWidth(object.optInt("width"));
                chat.setHeight(object.optInt("height"));
                chat.setFileId(object.optLong("file_id"));
                chat.setFileSize(object.optLong("size"));
                chat.setPath(object.optString("path"));
                chat.setName(object.optString("name"));
                chat.setMd5(object.optString("md5"));
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                // When the data is not JSON, it is taken as a bare file id if it parses to a
                // positive number, and otherwise as a local path. For example, "4096" sets file id
                // 4096, while "/sdcard/a.jpg" sets only the path.
                long fileId = AppUtil.parseLong(baseChat.getData());
                if (fileId > 0) {
                    chat.setFileId(fileId);
                } else {
                    chat.setPath(baseChat.getData());
                }
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * Builds records for types 1, 4 and 28 with the same JSON-or-fallback scheme as images,
     * reading a duration instead of dimensions.
     */
    private static RecordChat getRecordChat(BaseChat baseChat) {
        RecordChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new RecordChat(baseChat);
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                chat.setDuration(object.optLong("duration"));
                chat.setFileId(object.optLong("file_id"));
                chat.setFileSize(object.optLong("size"));
                chat.setPath(object.optString("path"));
                chat.setMd5(object.optString("md5"));
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                long fileId = AppUtil.parseLong(baseChat.getData());
                if (fileId > 0) {
                    chat.setFileId(fileId);
                } else {
                    chat.setPath(baseChat.getData());
                }
                e.printStackTrace();
            }
        }
        return chat;
    }

    private static FileChat getFileChat(BaseChat baseChat) {
        FileChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new FileChat(baseChat);
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                chat.setFileName(object.optString("name"));
                chat.setFileId(object.optLong("file_id"));
                chat.setFileSize(object.optLong("size"));
                chat.setPath(object.optString("path"));
                chat.setMd5(object.optString("md5"));
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                long fileId = AppUtil.parseLong(baseChat.getData());
                if (fileId > 0) {
                    chat.setFileId(fileId);
                } else {
                    // On the non-JSON path, a local path also fills in name and size, but only
                    // when the file exists on disk. Otherwise only the path is kept.
                    File file = new File(baseChat.getData());
                    if (file.exists()) {
                        chat.setFileName(file.getName());
                        chat.setFileSize(file.length());
                    }
                    chat.setPath(baseChat.getData());
                }
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * There is no fallback here: when the data is not JSON, the object comes back with none of
     * these fields set.
     */
    private static VideoChat getShortVideoChat(BaseChat baseChat) {
        VideoChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new VideoChat(baseChat);
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                chat.setWidth(object.optInt("width"));
                chat.setHeight(object.optInt("height"));
                chat.setFileSize(object.optLong("size"));
                chat.setThumbPath(object.optString("thumb_path"));
                chat.setVideoPath(object.optString("video_path"));
                chat.setDuration(object.optInt("duration"));
                chat.setVideoName(object.optString("video_name"));

                // Both ids are read as strings and converted with AppUtil.parseLong, so JSON may
                // carry them as text or as numbers. "file_id" holds the thumbnail id and
                // "video_file_id" holds the video id.
                String thumbId = object.optString("file_id");
                String videoId = object.optString("video_file_id");
                chat.setThumbId(AppUtil.parseLong(thumbId));
                chat.setVideoId(AppUtil.parseLong(videoId));

                chat.setMd5(object.optString("md5"));
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * The JSON key "type" holds the alarm's own type, which is separate from the record's type
     * code 20 that routed the record here.
     */
    private static AlarmChat getAlarmChat(BaseChat baseChat) {
        AlarmChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new AlarmChat(baseChat);
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                chat.setAlarmType(object.optInt("type"));
                chat.setChannel(object.optInt("channel"));
                chat.setOpt(object.optInt("opt"));
                chat.setAlarmTime(object.optLong("time"));
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * Reads the top-level package, module, name and company first, then the display fields nested
     * under app_data. The nested fields, including the flag that parseChat uses for the lock text,
     * are set only when app_data is a JSON object. The link comes from the "html" key.
     */
    private static MpsChat getMpsChat(BaseChat baseChat) {
        MpsChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new MpsChat(baseChat);
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                chat.setPackageName(object.optString("pkg_name"));
                chat.setModule(object.optString("module"));
                chat.setMpsName(object.optString("mps_name"));
                chat.setCompany(object.optString("company"));

                JSONObject appData = object.optJSONObject("app_data");
                if (appData != null) {
                    chat.setCover(appData.optString("cover"));
                    chat.setName(appData.optString("name"));
                    chat.setDigest(appData.optString("digest"));
                    chat.setEffective(appData.optLong("effective"));
                    chat.setLink(appData.optString("html"));
                    chat.setFlag(appData.optInt("flag"));
                }
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * Reads five flat string fields. The description comes from the key "describ" and the image
     * address from "image".
     */
    private static DumiChat getDumiChat(BaseChat baseChat) {
        DumiChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new DumiChat(baseChat);
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                chat.setOrigin(object.optString("origin"));
                chat.setImageUrl(object.optString("image"));
                chat.setDesc(object.optString("describ"));
                chat.setTitle(object.optString("title"));
                chat.setLink(object.optString("link"));
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * Maps the whole data string onto a Zhiyin object with Gson, instead of reading keys one by
     * one with org.json.
     */
    private static ZhiyinChat getZhiyinChat(BaseChat baseChat) {
        ZhiyinChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new ZhiyinChat(baseChat);
            String voiceInfo = baseChat.getData();
            Gson gson = new Gson();
            Zhiyin zhiyin = gson.fromJson(voiceInfo, new TypeToken<Zhiyin>() {
            }.getType());
            chat.setZhiyin(zhiyin);
        }

        return chat;
    }

    /**
     * Logs the data before parsing, then takes the displayed text from custom_name and the file id
     * from file_id. Invalid JSON still returns the chat, with neither field set.
     */
    private static ReceptionChat getReceptionChat(BaseChat baseChat) {
        ReceptionChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new ReceptionChat(baseChat);
            Log.i(TAG, "data=" + baseChat.getData());
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                chat.setText(object.optString("custom_name"));
                chat.setFileId(object.optLong("file_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return chat;
    }

    /**
     * Keeps the raw data as the text and also uses it as the key for two FaceUtil lookups: one
     * returns the drawable resource id and the other returns the text to display.
     */
    private static FaceChat getFaceChat(BaseChat baseChat) {
        FaceChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new FaceChat(baseChat);
            String text = baseChat.getData();
            int resID = FaceUtil.getInstance(QHApplication.getApplication()).getResId(baseChat.getData());
            chat.setText(text);
            chat.setShowText(FaceUtil.getInstance(QHApplication.getApplication()).getText(text));
            chat.setResId(resID);
        }

        return chat;
    }

    /**
     * The data is a JSON wrapper holding an engine number and an initialData string, and
     * initialData is itself JSON. initialData is parsed twice: once by JsonUtil into a DuerMsg for
     * every engine, and once here for engine-specific fields. Engines other than 0 and 1 get back
     * the chat with only the DuerMsg set. A JSONException stops further filling but still returns
     * the chat as far as it got.
     */
    private static RobotReplyChat getRobotReplyChat(BaseChat baseChat) {
        RobotReplyChat chat = null;
        if (baseChat != null && baseChat.getData() != null) {
            chat = new RobotReplyChat(baseChat);
            try {
                JSONObject object = new JSONObject(baseChat.getData());
                android.util.Log.i(TAG, "getRobotReplyChat: " + object.toString());
                int engineId = object.optInt("engine");
                String initialData = object.optString("initialData");

                // The DuerMsg is attached before the engine switch. It therefore survives on the
                // engine 0 path and on parse failures below, but it is lost whenever engine 1
                // returns null.
                DuerMsg duerMsg = JsonUtil.getInstance().getDuer(initialData);
                if (duerMsg != null) {
                    Log.i("DuerMsg", duerMsg.toString());
                    chat.setDuerMsg(duerMsg);
                }

                JSONObject objData = new JSONObject(initialData);
                Log.i(TAG, "data=" + objData);

                switch (engineId) {
                    case 0://讯飞
                        // For engine 0, the reply type starts as xunfei_unsupport and changes only
                        // when a weather result or a non-empty answer text is found.
                        String replyType = "xunfei_unsupport";
                        String serviceData = objData.optString("service");
                        if (serviceData != null && serviceData.equals("weather")) {
                            // Weather data is nested: a data string holds JSON with a result
                            // array, and only its first element is used. A missing or empty result
                            // array throws, so the reply type is never set.
                            String data = objData.optString("data");//一级
                            JSONObject dataObj = new JSONObject(data);
                            JSONArray resultArr = dataObj.getJSONArray("result");//二级
                            JSONObject result = resultArr.getJSONObject(0);
                            XunfeiWeather xunfeiWeather = new XunfeiWeather();

                            xunfeiWeather.setCity(result.optString("city"));
                            xunfeiWeather.setWeather(result.optString("weather"));
                            xunfeiWeather.setTempRange(result.optString("tempRange"));
                            // Wind and air quality each join two fields with a comma. For example,
                            // windLevel 3 and wind north give "3,north".
                            xunfeiWeather.setWind(result.optString("windLevel") + "," + result.optString("wind"));
                            xunfeiWeather.setSourceName(result.optString("sourceName"));
                            xunfeiWeather.setAirQuality(result.optString("pm25") + "," + result.optString("airQuality"));
                            chat.setXunfeiWeather(xunfeiWeather);

                            replyType = "xunfei_weather";
                        } else {
                            // Otherwise the answer is itself a JSON string whose text field
                            // becomes the chat text. An answer that is not JSON throws and leaves
                            // the reply type unset.
                            String text = objData.optString("answer");
                            if (text != null && text.length() != 0) {
                                JSONObject replyData = new JSONObject(text);
                                String retText = replyData.optString("text");
                                if (retText != null && retText.length() != 0) {
                                    replyType = "xunfei_text";
                                    chat.setText(retText);
                                }
                            }
                        }

                        chat.setReplytype(replyType);
                        break;

                    case 1://百度
                        // For engine 1, an empty result means there is nothing to show. Null is
                        // returned, so parseChat falls back to the raw record.
                        String result = objData.optString("result");

                        if (TextUtils.isEmpty(result)) {
                            return null;
                        }

                        JSONObject replyObj = new JSONObject(result);
                        // bot_id chooses the layout. Ids other than the four handled below leave
                        // the reply type unset but still return the chat.
                        String botId = replyObj.optString("bot_id");

                        if ("aries_general".equals(botId) || "duer_weather".equals(botId)) {
                            chat.setReplytype(botId);

                            // A reply without a views array is dropped the same way as an empty
                            // result.
                            JSONArray viewsArr = replyObj.optJSONArray("views");
                            if (viewsArr == null) {
                                return null;
                            }

                            // Every list entry overwrites the same four fields, so the chat ends
                            // up holding the last entry across all views.
                            for (int i = 0; i < viewsArr.length(); i++) {
                                JSONObject viewsObj = viewsArr.optJSONObject(i);
                                JSONArray listArr = viewsObj.optJSONArray("list");
                                if (listArr != null) {
                                    for (int j = 0; j < listArr.length(); j++) {
                                        JSONObject listObj = listArr.optJSONObject(j);
                                        String image = listObj.optString("image");
                                        String summary = listObj.optString("summary");
                                        String url = listObj.optString("url");
                                        String title = listObj.optString("title");
                                        if (image != null && summary != null && url != null && title != null) {
                                            chat.setImgUrl(image);
                                            chat.setText(summary);
                                            chat.setUrl(url);
                                            chat.setTitle(title);
                                        }
                                    }
                                }
                            }

                        } else if ("audio_news".equals(botId)) {
                            chat.setReplytype(botId);

                            JSONArray viewsArr = replyObj.optJSONArray("views");
                            if (viewsArr == null) {
                                return null;
                            }

                            // News items from every view are gathered into one list. That same
                            // list is set again after each view's entries, so the chat ends up
                            // holding all of them.
                            ArrayList<RobotReplyItems> robotReplyItemsList = new ArrayList<RobotReplyItems>();

                            for (int i = 0; i < viewsArr.length(); i++) {
                                JSONObject viewsObj = viewsArr.optJSONObject(i);
                                JSONArray listArr = viewsObj.optJSONArray("list");

                                if (listArr != null) {
                                    for (int j = 0; j < listArr.length(); j++) {
                                        JSONObject listObj = listArr.optJSONObject(j);
                                        String url = listObj.optString("url");
                                        String summary = listObj.optString("summary");
                                        String title = listObj.optString("title");

                                        RobotReplyItems replyItems = new RobotReplyItems();
                                        replyItems.setUrl(url);
                                        replyItems.setTitle(title);
                                        replyItems.setSummary(summary);

                                        robotReplyItemsList.add(replyItems);
                                    }
                                    chat.setList(robotReplyItemsList);
                                }
                            }
                        } else if ("movie_satisfy".equals(botId)) {
                            chat.setReplytype(botId);

                            JSONArray viewsArr = replyObj.optJSONArray("views");
                            if (viewsArr == null) {
                                return null;
                            }

                            // Gathers items the same way as audio_news, except that each item also
                            // keeps its image.
                            ArrayList<RobotReplyItems> robotReplyItemsList = new ArrayList<RobotReplyItems>();

                            for (int i = 0; i < viewsArr.length(); i++) {
                                JSONObject viewsObj = viewsArr.optJSONObject(i);
                                JSONArray listArr = viewsObj.optJSONArray("list");

                                if (listArr != null) {
                                    for (int j = 0; j < listArr.length(); j++) {
                                        JSONObject listObj = listArr.optJSONObject(j);
                                        String summary = listObj.optString("summary");
                                        String title = listObj.optString("title");
                                        String url = listObj.optString("url");
                                        String image = listObj.optString("image");

                                        RobotReplyItems replyItems = new RobotReplyItems();
                                        replyItems.setUrl(url);
                                        replyItems.setTitle(title);
                                        replyItems.setSummary(summary);
                                        replyItems.setImage(image);

                                        robotReplyItemsList.add(replyItems);
                                    }
                                    chat.setList(robotReplyItemsList);
                                }
                            }
                        }

                        break;
                }
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                e.printStackTrace();
            }
        }

        return chat;
    }
}
