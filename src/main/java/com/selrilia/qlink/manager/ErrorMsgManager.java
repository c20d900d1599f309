/*
 * Turns server and library error codes into user-facing messages. The context overload first folds
 * codes that mean the same thing into one representative code with parseError. It then looks up a
 * string resource named after that code, so adding a message means adding a resource whose name
 * matches; a code without a resource falls back to the generic unknown-error text with the code
 * appended. A deprecated overload maps a fixed set of codes to hard-coded Chinese text and uses
 * neither resources nor parseError.
 */
package com.selrilia.qlink.manager;

import android.content.Context;

import com.selrilia.qlink.R;

import java.util.Locale;

/**
 * 错误信息获取类
 */
public class ErrorMsgManager {

    public static String getString(Context context, int error) {
        int localError = parseError(error);
        String msg;
        // Negative codes use a double underscore because '-' cannot appear in a resource name: -7
        // gives "error_msg__7", while -4 is first mapped to 1008 and gives "error_msg_1008".
        String key = localError < 0 ? String.format(Locale.US, "error_msg__%d", Math.abs(localError))
                : String.format(Locale.US, "error_msg_%d", localError);
        // getIdentifier returns 0 when no resource has that name, which selects the fallback
        // below; it looks resources up by name at runtime instead of through a compiled R
        // constant.
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (resId > 0) {
            msg = context.getResources().getString(resId);
        } else {
            // The code shown is the folded one, not the raw one: for example, raw 20005 with no
            // "error_msg_201010" resource shows the unknown-error text followed by "[201010]".
            msg = String.format(Locale.getDefault(), "%s[%d]", context.getString(R.string.unknown_error), localError);
        }
        return msg;
    }

    @Deprecated
    public static String getString(int error) {
        String msg;
        switch (error) {
            case 105008:
                msg = "验证好友失败";
                break;
            case 105012:
                msg = "设备掉线";
                break;
            case 201001:
                msg = "找不到用户";
                break;
            case 201002:
                msg = "找不到UID";
                break;
            case 201012:
                msg = "验证码不匹配";
                break;
            case 201035:
                msg = "发送与请求UID相同";
                break;
            case 201036:
                msg = "发送短信次数超过限制";
                break;
            case 201042:
                msg = "手机号与账户的手机号不一致";
                break;
            case 202004:
                msg = "已经注册";
                break;
            case 410004:
                msg = "掉线";
                break;
            case 213603:
                msg = "不是管理员";
                break;
            case 410007:
                msg = "收到错误的命令";
                break;
            case 201053:
                msg = "不是设备管理者";
                break;
            case 410011:
                msg = "账号不符合规则";
                break;
            case 410012:
                msg = "密码不符合规则";
                break;
            default:
                msg = "错误命令:" + error;
        }
        return msg;
    }

    /**
     * 将含义相同的错误码统一为一个，用于查找对应的字符串资源
     */
    private static int parseError(int error) {
        // Codes not listed keep their value. Each group maps to one representative that is itself
        // in the group, for example 20005, 20012 and 202002 all become 201010, so they share one
        // resource.
        int formatError = error;
        switch (error) {
            case 1008:
            case -4:
                formatError = 1008;
                break;
            case 201012:
            case 1011:
            case 20011:
            case 20015:
                //验证码不匹配
                formatError = 201012;
                break;
            case 2001:
            case 2002:
                formatError = 2002;
                break;
            case 60011:
            case 20001:
                formatError = 60011;
                break;
            case 60012:
            case 20002:
                formatError = 60012;
                break;
            case 201006:
            case 20003:
            case 202013:
                formatError = 201006;
                break;
            case 201010:
            case 20005:
            case 20006:
            case 20010:
            case 20012:
            case 202002:
                formatError = 201010;
                break;
            case 217011:
            case 20008:
            case 103009:
            case 103015:
            case 103033:
            case 105001:
            case 105002:
            case 105003:
            case 105004:
            case 105005:
            case 105007:
            case 105009:
            case 105010:
            case 105011:
            case 107011:
            case 107019:
            case 410001:
            case 410002:
            case 410003:
            case 410008:
                formatError = 217011;
                break;
            case 201036:
            case 21001:
            case 21003:
                //验证码发送过于频繁
                formatError = 201036;
                break;
            case 201020:
            case 22001:
            case 22002:
            case 24001:
                formatError = 201020;
                break;
            case 105016:
            case 28001:
                formatError = 105016;
                break;
            case 105008:
            case 103017:
                formatError = 105008;
                break;
            // Because 105014 becomes 0, getString looks up "error_msg_0" for it.
            case 105014:
                //视为成功
                formatError = 0;
                break;
            // 201061, 201076 and 217012 map to themselves, which gives the same result as the
            // default branch.
            case 201061:
                formatError = 201061;
                break;
            case 217006:
            case 201075:
                formatError = 217006;
                break;
            case 201076:
                formatError = 201076;
                break;
            case 202010:
            case 202003:
                formatError = 202010;
                break;
            case 213085:
            case 213409:
                formatError = 213085;
                break;
            case 213606:
            case 213406:
                formatError = 213606;
                break;
            case 217012:
                formatError = 217012;
                break;
            case 410010:
            case 410004:
            case 410014:
                //用户掉线
                formatError = 410010;
                break;
            default:
                break;
        }
        return formatError;
    }

}
