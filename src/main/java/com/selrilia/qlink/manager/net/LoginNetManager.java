/*
 * Drives the account login sequence against NetApi and records its outcome. loginRequest,
 * loginByAuthRequest or autoLogin start a login, and server replies come back through handleRecv,
 * which routes each command to a response method. A positive online-state reply requests the
 * user's base info. That reply saves the user to FriendDBManager and preferences. Every outcome
 * broadcast here passes through loginResult, which updates the shared Constant.LOGIN_STATE, caches
 * server addresses on success and broadcasts the result code.
 */
package com.selrilia.qlink.manager.net;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Country;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.ZhiyinServer;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ZhiyinManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.util.CountryUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.MatchUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.IdentifyInfo;
import com.veldevel.net.LoginAccount;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;

import java.util.Locale;

public class LoginNetManager
{
	private static final String TAG = "LoginNetManager";
	private Context mContext;
	private NetApi mNetApi;
	private FriendDBManager mFriendDBManager;
	private SharedPreferencesUtil mPreference;
	
	public LoginNetManager(Context context)
	{
		mNetApi = NetApi.getInstance();
		mPreference = SharedPreferencesUtil.getInstance();
		mContext = context;
		mFriendDBManager = FriendDBManager.getInstance(mContext);
	}
	
	/**
	 * Commands 1 and 3 share loginResponse, and 27 and 10000 are the later steps of a successful
	 * login. Any other command is ignored.
	 */
	public void handleRecv(int cmd, int result, Object object, long seqID)
	{
		Log.i(TAG, "handleRecv, cmd="+cmd+",result="+result+",seq="+seqID+",obj="+object);
		switch (cmd)
		{
			case 1:
			case 3:
				loginResponse(result, object, seqID);
				break;
			
			case 10000:
 				getLoginInfoResponse(result, object, seqID);
				break;
			case 27:
				getOnlineState(result, object, seqID);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 登录
	 */
	public synchronized void loginRequest(String user, String password, int code)
	{
		Log.i(TAG, "loginRequest, user="+user+",countryCode="+code+",state="+Constant.LOGIN_STATE+",name="+Thread.currentThread().getName());
		// LOGIN_STATE 1 marks a login in progress, so a second call while one is pending returns
		// without reporting anything. The flag is set only after the empty-input check, so empty
		// input leaves it untouched.
		if(Constant.LOGIN_STATE == 1)
		{
			Log.i(TAG, "loginRequest, 正在登录");
			return;
		}
		
		if(TextUtils.isEmpty(user) || TextUtils.isEmpty(password))
		{
			loginResult(-1);
			return;
		}
		
		Constant.LOGIN_STATE = 1;
		String type;
		// The account type comes from the user text: an email address wins, then an all-digit
		// string, and anything else is sent as a qlink_id.
		if(StringUtil.checkEmail(user))
		{
			type = "mail";
		}
		else if(StringUtil.checkNumber(user))
		{
			user = MatchUtil.replaceFirstZero(user);
			// For country codes other than 86, the code is zero-padded to four digits and prefixed
			// with +. For example, code 44 and number 7911 become +00447911, while code 86 leaves
			// the number as it is.
			if(code != 86)
			{
				user = String.format(Locale.US, "+%04d%s", code, user);
			}
			type = "tel";
		} else
		{
			type = "qlink_id";
		}
		
		LoginAccount loginInfo = new LoginAccount();
		loginInfo.setAccountType(type);
		loginInfo.setAccount(user);
		loginInfo.setPassword(password);
		
		mNetApi.stopLogin();
		
		// initServerInfo runs between stopLogin and onLogin, so the server info it sets is in
		// place when onLogin is called.
		initServerInfo();
		
		int result = mNetApi.onLogin(loginInfo);
		// A non-zero return is reported at once. Zero means the outcome arrives later through
		// handleRecv.
		if(result != 0)
		{
			loginResult(result);
		}
	}
	
	/**
	 * Chooses the server info for the next login. After 24 hours have passed it records the
	 * current time and gives NetApi an empty ServerInfo; otherwise it rebuilds one from the
	 * addresses cached by initZhiyinServer.
	 */
	private void initServerInfo()
	{
		//刷新SocketAddress
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		sp.readSharedPreferences(mContext);
		long lastTime = sp.getValue("access_server_time", 0L);
		
		long time = System.currentTimeMillis()-lastTime;
		Log.i(TAG, System.currentTimeMillis()+" "+lastTime+"  time:"+time);
		// 86400 * 1000 is 86,400,000 ms, which fits in an int. A missing timestamp reads as 0, so
		// a first run with no stored time takes this branch.
		if(time >= 86400 * 1000)
		{// >= 24hours
			sp.writeSharedPreferences(mContext);
			sp.putValue("access_server_time", System.currentTimeMillis());
			sp.commit();
			
			mNetApi.setServerInfo(new ServerInfo());
			
			return;
		}
			
		sp.readSharedPreferences(mContext);
		String smsServer = sp.getValue("access_server_address", "");
		int smsPort = sp.getValue("access_server_port", 0);
		String p2pServer = sp.getValue("p2p_server_address", "");
		int p2pPort = sp.getValue("p2p_server_port", 0);
		
		String mpsServer = sp.getValue("mps_server_address", "");
		int mpsPort = sp.getValue("mps_server_port", 0);
		
		String faqServer = sp.getValue("faq_server_address", "");
		int faqPort = sp.getValue("faq_server_port", 0);
		int uid = sp.getValue("server_uid", 0);
		ServerInfo s = new ServerInfo();
		s.setSmsServer(smsServer);
		s.setSmsServerPort(smsPort);
		s.setP2pServer(p2pServer);
		s.setP2pServerPort(p2pPort);
		
		s.setMpsServer(mpsServer);
		s.setMpsServerPort(mpsPort);
		s.setFAQServer(faqServer);
		s.setFAQServerPort(faqPort);
		s.setUserId(uid);
		// The cached info is applied only when an access server address was stored. With none,
		// setServerInfo is not called.
		if(!TextUtils.isEmpty(smsServer))
		{
			mNetApi.setServerInfo(s);
		}
	}
	
	/**
	 * 登录
	 */
	public void loginByAuthRequest(String phoneNumber, String identifyCode, int code, int authId)
	{
		if(TextUtils.isEmpty(phoneNumber))
		{
			loginResult(-1);
			return;
		}
		
		// Same prefixing as in loginRequest: codes other than 86 become +, four padded digits,
		// then the number.
		if (code != 86)
		{
			phoneNumber = String.format(Locale.US, "+%04d%s", code, phoneNumber);
		}
		
		Constant.LOGIN_STATE = 1;
		
		IdentifyInfo identifyLogin = new IdentifyInfo();
		identifyLogin.setAreaCode(authId);
		identifyLogin.setIdentify(identifyCode);
		identifyLogin.setTel(phoneNumber);
		
		int result = mNetApi.onLoginByIdentify(identifyLogin);
		if(result != 0)
		{
			loginResult(result);
		}
	}
	
	/**
	 * Success is not reported here, because the flow continues with the online-state reply. On
	 * failure the login is stopped unless auto login is on, and the code is reported.
	 */
	public void loginResponse(int result, Object obj, long seqID)
	{
		Log.i(TAG, "loginResponse,result="+result+",seq="+seqID);
			
		if(result != 0)
		{
			
			if(!Constant.AUTO_LOGIN)
			{
				mNetApi.stopLogin();
			}
			
			loginResult(result);
		}
	}
	
	public void getLoginInfoResponse(int result, Object obj, long seqID)
	{
		Log.i(TAG, "getLoginInfoResponse,result="+result+",seq="+seqID);
		
		BaseInfo baseInfo = null;
		if (obj instanceof BaseInfo)
		{
			baseInfo = (BaseInfo) obj;
		}
		
		// A reply without a BaseInfo becomes a failure with code 217011, which loginResult then
		// reports.
		if(baseInfo == null)
		{
			result = 217011;
		}
		else
		{
			UserInfo userInfo = new UserInfo();
			userInfo.setUid(baseInfo.getUid());
			userInfo.setAccount(baseInfo.getAccount());
			userInfo.setTel(baseInfo.getTel());
			userInfo.setNickname(baseInfo.getAlias());
			userInfo.setSex(baseInfo.getSex());
			userInfo.setBirthday(baseInfo.getBirthday());
			userInfo.setHeight(baseInfo.getHeight());
			userInfo.setWeight(baseInfo.getWeight());
			userInfo.setEmail(baseInfo.getMail());
			userInfo.setAvatarId(AppUtil.parseLong(baseInfo.getLogoUrl()));
			userInfo.setType(baseInfo.getType());
			userInfo.setAccountType(baseInfo.getAccountType());
			userInfo.setPermission(baseInfo.getPermission());
			
			// The fresh profile overwrites the stored row. The account is then kept in
			// Constant.ACCOUNT and saved together with the UID that getOnlineState set.
			mFriendDBManager.update(userInfo);
			LogUtils.i(TAG, "read from database,userInfo="+mFriendDBManager.queryByUid(userInfo.getUid()).toString());
			
			LogUtils.i(TAG, "getLoginInfoResponse,userInfo="+userInfo.toString());
			
			Constant.ACCOUNT = userInfo.getAccount();
			saveUid();
		}
		
		if(baseInfo != null)
		{
			LogUtils.i(TAG, "getLoginInfoResponse,baseInfo="+baseInfo.toString());
		}
		loginResult(result);
	}
	
	/**
	 * Any non-zero code sets LOGIN_STATE to 4, and zero caches the current server addresses
	 * through initZhiyinServer. The code is broadcast in both cases.
	 */
	public void loginResult(int result)
	{
		Log.i(TAG, "loginResult,result="+result);
		if(result != 0)
		{
			Constant.LOGIN_STATE = 4;
		} else
		{
			initZhiyinServer();
		}
		BroadcastManager.loginResponse(mContext, result);
	}
	
	public void getOnlineState(int result, Object obj, long seqID)
	{
		Log.i(TAG, "getOnlineState,result="+result+",seq="+seqID);
		// A positive result means online: state 2 is set, the UID is stored and base info is
		// requested. If that request returns 0, nothing is reported now because
		// getLoginInfoResponse will report it; any other case reports the current result.
		if(result > 0)
		{
			Constant.LOGIN_STATE = 2;
			Constant.UID = mNetApi.onGetUID();
			
			result = mNetApi.onGetMyBaseInfo();
		} else
		{
			Constant.LOGIN_STATE = 4;
		}
		
		// 成功去 getMyBase 回调处理
		if(Constant.LOGIN_STATE != 2 || result != 0)
		{
			loginResult(result);
		}
	}
	
	/**
	 * 自动登录
	 */
	public synchronized void autoLogin()
	{
		Log.i(TAG, "autoLogin");
		// If NetApi already reports login status 1, success is broadcast without a new request.
		int nowState = mNetApi.getLoginStatus();
		if(nowState == 1)
		{
			loginResult(0);
			return;
		}
		mPreference.readSharedPreferences(mContext);
		String user = mPreference.getValue("user", "");
		String password = mPreference.getValue("password", ""); // 未加密
		int countryIndex = mPreference.getValue("country_index", Constant.Configure.DEFAULT_COUNTRY);
		Country country = CountryUtil.get(countryIndex);
		// An unknown country index leaves code 0, which is not 86, so a numeric user gets the
		// +0000 prefix.
		int code = 0;
		if(country != null)
		{
			code = country.getCode();
		}
		loginRequest(user, password, code);
	}
	
	/**
	 * Copies NetApi's current server info into ZhiyinManager (FAQ address and port) and into the
	 * preference keys that initServerInfo reads back on the next login. It does nothing when there
	 * is no server info.
	 */
	public synchronized void initZhiyinServer()
	{
		Log.i(TAG, "initZhiyinServer");
		ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
		if(serverInfo != null)
		{
			ZhiyinServer server = new ZhiyinServer();
			server.setIp(serverInfo.getFAQServer());
			server.setPort(serverInfo.getFAQServerPort());
			server.setResult(200);
			server.setToken("11111111");
			
			ZhiyinManager zhiyinManager = ZhiyinManager.getInstance();
			zhiyinManager.setServer(server);
			
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
			sp.writeSharedPreferences(mContext);
			sp.putValue("access_server_address", serverInfo.getSmsServer());
			sp.putValue("access_server_port", serverInfo.getSmsServerPort());
			sp.putValue("p2p_server_address", serverInfo.getP2pServer());
			sp.putValue("p2p_server_port", serverInfo.getP2pServerPort());
			sp.putValue("mps_server_address", serverInfo.getMpsServer());
			sp.putValue("mps_server_port", serverInfo.getMpsServerPort());
			sp.putValue("faq_server_address", serverInfo.getFAQServer());
			sp.putValue("faq_server_port", serverInfo.getFAQServerPort());
			sp.putValue("server_uid", serverInfo.getUserId());
			sp.commit();
		}
	}
	
	/**
	 * Writes Constant.ACCOUNT and Constant.UID to preferences, so both should be set before the
	 * call.
	 */
	private void saveUid()
	{
		mPreference.writeSharedPreferences(mContext);
		mPreference.putValue("account", Constant.ACCOUNT);
		mPreference.putValue("uid", Constant.UID);
		mPreference.commit();
	}
}
