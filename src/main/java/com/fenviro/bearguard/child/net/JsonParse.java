package com.fenviro.bearguard.child.net;

import com.fenviro.bearguard.child.app.AppTimePolicy;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.bean.AppTime;
import com.fenviro.bearguard.child.app.bean.ServerApp;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.appmarket.BindApp;
import com.fenviro.bearguard.child.appmarket.Update;
import com.fenviro.bearguard.child.bean.TimeSection;
import com.fenviro.bearguard.child.common.EyeSaver;
import com.fenviro.bearguard.child.common.TimePolicy;
import com.fenviro.bearguard.child.common.UserState;
import com.fenviro.bearguard.child.common.browser.WebPolicy;
import com.fenviro.bearguard.child.common.browser.WebRule;
import com.fenviro.bearguard.child.common.phone.FamilyPhone;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.LetterMsg;
import com.fenviro.bearguard.child.message.bean.Msg;
import com.fenviro.bearguard.child.message.bean.SystemMsg;
import com.fenviro.bearguard.child.oss.OssManager;
import com.fenviro.bearguard.child.update.AppVersion;
import com.fenviro.bearguard.child.user.LoginResult;
import com.fenviro.bearguard.child.user.MyContact;
import com.fenviro.bearguard.child.user.ParentInfo;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.user.UserInfo;
import com.fenviro.bearguard.child.util.StringUtils;
import com.fenviro.bearguard.child.util.TXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {
	public static String stringToJson(String s) {
	    if (s == null)
	        return "";

	    StringBuilder sb = new StringBuilder();

	    for (int i = 0; i < s.length(); i++) {
	        char ch = s.charAt(i);

	        switch (ch) {
	        case '"':
	            sb.append("\\\"");
	            break;

	        case '\\':
	            sb.append("\\\\");
	            break;

	        case '\b':
	            sb.append("\\b");
	            break;

	        case '\f':
	            sb.append("\\f");
	            break;

	        case '\n':
	            sb.append("\\n");
	            break;

	        case '\r':
	            sb.append("\\r");
	            break;

	        case '\t':
	            sb.append("\\t");
	            break;

	        case '/':
	            sb.append("\\/");
	            break;

	        default:
	            if (ch >= '\u0000' && ch <= '\u001F') {
	                String ss = Integer.toHexString(ch);
	                sb.append("\\u");

	                for (int j = 0; j < (4 - ss.length()); j++) {
	                    sb.append('0');
	                }

	                sb.append(ss.toUpperCase());
	            } else {
	                sb.append(ch);
	            }
	        }
	    }

	    return sb.toString();
	}
	
	public static LoginResult parseLogin(String json) {
		LoginResult result = new LoginResult();
		try {
			JSONObject object = new JSONObject(json);
			int status = JsonUtils.getInt(object, "status");
			result.status = status;
			if (status == 0) {
				JSONObject JData = JsonUtils.getJsonObject(object, "data");
				result.userId = JsonUtils.getInt(JData, "userId");
				result.token = JsonUtils.getString(JData, "token");
				result.userName = JsonUtils.getString(JData, "phone");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static String parseLoginCode(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int status = JsonUtils.getInt(object, "status");
			if (status == 0) {
				return JsonUtils.getString(object, "data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static ResultData parseResultData(String response) {
		ResultData result = new ResultData();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static ResultData<UserInfo> parseMyInfo(String response) {
		ResultData<UserInfo> result = new ResultData<UserInfo>();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					int vip = JsonUtils.getInt(json, "vip", 0);
					JSONObject JData = JsonUtils.getJsonObject(json, "data");
					if (JData != null) {
						JSONObject JUser = JsonUtils.getJsonObject(JData, "user");
						if (JUser != null) {
							UserInfo uInfo = new UserInfo();
							uInfo.nick = JsonUtils.getString(JUser, "nickName");
							uInfo.userName = JsonUtils.getString(JUser, "phone");
							uInfo.headUrl = JsonUtils.getString(JUser, "avatar");
							uInfo.realName = JsonUtils.getString(JUser, "name");
							uInfo.sex = JsonUtils.getInt(JUser, "sex");
							uInfo.city = JsonUtils.getString(JUser, "address");
							uInfo.birthday = JsonUtils.getString(JUser, "birthday");
							uInfo.desc = JsonUtils.getString(JUser, "autograph");
							uInfo.isVip = vip == 0 ? false : true;
							result.data = uInfo;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static ResultData<UserState> parseUserState(String response) {
		ResultData<UserState> result = new ResultData<UserState>();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					JSONObject data = JsonUtils.getJsonObject(json, "data");
					if (data != null) {
						UserState uState = new UserState();
						int lockState = JsonUtils.getInt(data, "lockState", 0);
						uState.isLockScreen = lockState == 1;
						uState.curState = JsonUtils.getInt(data, "bindState", 0);
						result.data = uState;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static ResultData parseUnbindDevice(String response) {
		ResultData result = new ResultData();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static ResultData<List<ParentInfo>> parseParents(String response) {
		ResultData<List<ParentInfo>> result = new ResultData<List<ParentInfo>>();
		JSONObject json = null;
		JSONArray array = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					array = JsonUtils.getJsonArray(json, "data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				array = null;
			}
			if (array != null && array.length() > 0) {
				List<ParentInfo> list = new ArrayList<ParentInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = null;
					try {
						data = array.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						data = null;
					}
					if (data != null) {
						JSONObject JParent = data;
						if (JParent != null) {
							ParentInfo pInfo = new ParentInfo();
							pInfo.id = JsonUtils.getInt(data, "parentId", -1);
							pInfo.nick = JsonUtils.getString(data, "nickName");
							pInfo.userName = JsonUtils.getString(data, "phone");
							pInfo.headUrl = JsonUtils.getString(data, "avatar");
							int vip = JsonUtils.getInt(data, "vip", 0);
							pInfo.isVip = vip == 0 ? false : true;
							int isAdmin = JsonUtils.getInt(data, "isAdmin", 0);
							pInfo.isAdmin = isAdmin == 0 ? false : true;
							list.add(pInfo);
						}
					}
				}
				result.data = list;
			}
		}
		return result;
	}
	
	public static ResultData<ChatMsg> parseSendMsg(String response) {
		ResultData<ChatMsg> result = new ResultData<ChatMsg>();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					JSONObject data = JsonUtils.getJsonObject(json, "data");
					if (data != null) {
						ChatMsg cMsg = new ChatMsg();
						cMsg.id = JsonUtils.getLong(data, "chatMsg", -1);
						cMsg.time = JsonUtils.getLong(data, "date", 0);
						result.data = cMsg;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 读取子机绑定的app策略
	 * @param response
	 * @return
	 */
	public static ResultData<List<ServerApp>> parseAppPolicy(String response) {
		ResultData<List<ServerApp>> result = new ResultData<List<ServerApp>>();
		JSONArray appInfo = null;
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					appInfo = JsonUtils.getJsonArray(json, "appInfo");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				appInfo = null;
			}
			if (appInfo != null && appInfo.length() > 0) {
				List<ServerApp> appList = new ArrayList<ServerApp>();
				for (int i = 0; i < appInfo.length(); i++) {
					try {
						JSONObject data = appInfo.getJSONObject(i);
						if (data != null) {
							int appId = JsonUtils.getInt(data, "appId", 0);
							String packageName = JsonUtils.getString(data, "packageName");
							long updateTime = JsonUtils.getLong(data, "updateTime", 0);
							int state = JsonUtils.getInt(data, "state", 1);
							int lockUse = JsonUtils.getInt(data, "lockUse", 0);
							String logo = JsonUtils.getString(data, "logo");
							JSONArray useTime = JsonUtils.getJsonArray(data, "useTime");
							Map<Integer, AppTime> enableTime = null;
							if (useTime != null && useTime.length() > 0) {
								enableTime = new HashMap<Integer, AppTime>();
								for (int j = 0; j < useTime.length(); j++) {
									JSONObject tData = null;
									try {
										tData = useTime.getJSONObject(j);
										if (tData != null) {
											int week = JsonUtils.getInt(tData, "week", 0);
											if (week != 0) {
												AppTime aTime = new AppTime();
												enableTime.put(week, aTime);
												aTime.usableTime = JsonUtils.getInt(tData, "usableTime", -1);
												JSONArray tSection = JsonUtils.getJsonArray(tData, "appTimeSection");
												if (tSection != null && tSection.length() > 0) {
													aTime.timeSections = new ArrayList<TimeSection>();
													for (int k = 0; k < tSection.length(); k++) {
														TimeSection section = new TimeSection();
														JSONObject sectionData = tSection.getJSONObject(k);
														section.id = JsonUtils.getInt(sectionData, "id");
														section.beginTime = JsonUtils.getString(sectionData, "startTime");
														section.endTime = JsonUtils.getString(sectionData, "endTime");
														aTime.timeSections.add(section);
													}
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							AppPolicy aPolicy = new AppPolicy(state, (lockUse == 0 ? false : true), enableTime);
							appList.add(new ServerApp(appId, packageName, updateTime, aPolicy, logo));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				result.data = appList;
			}
		}
		return result;
	}
	
	/**
	 * 读取一个app使用策略
	 * @param response
	 * @return
	 */
	public static ResultData<ServerApp> parseOneAppPolicy(String response) {
		ResultData<ServerApp> result = new ResultData<ServerApp>();
		JSONArray appInfo = null;
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					appInfo = JsonUtils.getJsonArray(json, "appInfo");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				appInfo = null;
			}
			if (appInfo != null && appInfo.length() > 0) {
				try {
					JSONObject data = appInfo.getJSONObject(0);
					if (data != null) {
						int appId = JsonUtils.getInt(data, "appId", 0);
						String packageName = JsonUtils.getString(data, "packageName");
						long updateTime = JsonUtils.getLong(data, "updateTime", 0);
						int state = JsonUtils.getInt(data, "state", 1);
						int lockUse = JsonUtils.getInt(data, "lockUse", 0);
						String logo = JsonUtils.getString(data, "logo");
						JSONArray useTime = JsonUtils.getJsonArray(data, "useTime");
						Map<Integer, AppTime> enableTime = null;
						if (useTime != null && useTime.length() > 0) {
							enableTime = new HashMap<Integer, AppTime>();
							for (int j = 0; j < useTime.length(); j++) {
								JSONObject tData = null;
								try {
									tData = useTime.getJSONObject(j);
									if (tData != null) {
										int week = JsonUtils.getInt(tData, "week", 0);
										if (week != 0) {
											AppTime aTime = new AppTime();
											enableTime.put(week, aTime);
											aTime.usableTime = JsonUtils.getInt(tData, "usableTime", -1);
											JSONArray tSection = JsonUtils.getJsonArray(tData, "appTimeSection");
											if (tSection != null && tSection.length() > 0) {
												aTime.timeSections = new ArrayList<TimeSection>();
												for (int k = 0; k < tSection.length(); k++) {
													TimeSection section = new TimeSection();
													JSONObject sectionData = tSection.getJSONObject(k);
													section.id = JsonUtils.getInt(sectionData, "id");
													section.beginTime = JsonUtils.getString(sectionData, "startTime");
													section.endTime = JsonUtils.getString(sectionData, "endTime");
													aTime.timeSections.add(section);
												}
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						AppPolicy aPolicy = new AppPolicy(state, (lockUse == 0 ? false : true), enableTime);
						result.data = new ServerApp(appId, packageName, updateTime, aPolicy, logo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static ResultData<TimePolicy> parseTimePolicy(String response) {
		ResultData<TimePolicy> result = new ResultData<TimePolicy>();
		JSONObject json = null;
		if (response != null) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status");
				if (result.status == 0) {
					TimePolicy tPolicy = new TimePolicy();
					HashMap<Integer, List<TimeSection>> data = new HashMap<Integer, List<TimeSection>>();
					result.data = tPolicy;
					int setState = JsonUtils.getInt(json, "setState", 0);
					tPolicy.enabled = setState != 0;
					tPolicy.data = data;
					JSONArray timeArr = JsonUtils.getJsonArray(json, "managerTime");
					if (timeArr != null && timeArr.length() > 0) {
						for (int i = 0; i < timeArr.length(); i++) {
							JSONObject sData = timeArr.getJSONObject(i);
							int week = JsonUtils.getInt(sData, "week", 0);
							if (week > 0) {
								JSONArray sections = JsonUtils.getJsonArray(sData, "timeSection");
								if (sections != null && sections.length() > 0) {
									List<TimeSection> dObj = new ArrayList<TimeSection>();
									for (int j = 0; j < sections.length(); j++) {
										JSONObject sObj = sections.getJSONObject(j);
										String beginTime = JsonUtils.getString(sObj, "startTime");
										String endTime = JsonUtils.getString(sObj, "endTime");
										dObj.add(new TimeSection(beginTime, endTime));
									}
									data.put(week, dObj);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.status = 1;
			}
		}
		return result;
	}
	
	public static JsonResult parseJsonResult(String response) {
		JSONObject json = null;
		JsonResult result = new JsonResult();
		result.code = -1;
		try {
			json = new JSONObject(response);
			result.object = json;
			result.code = JsonUtils.getInt(json, "code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static List<AppTimePolicy> parseAppTimePolicy(Response response) {
		String data = response.getData();
		if (data != null) {
			JsonResult jResult = parseJsonResult(data);
			if (jResult.code == 0) {
				List<AppTimePolicy> policies = new ArrayList<AppTimePolicy>();
				JSONObject json = jResult.object;
				JSONArray array = null;
				try {
					if (json.has("data")) {
						array = json.getJSONArray("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jData = array.getJSONObject(i);
							if (jData != null) {
								int id = JsonUtils.getInt(jData, "id");
								String appId = JsonUtils.getString(jData, "applicationId");
								String times = JsonUtils.getString(jData, "times");
								AppTimePolicy aPolicy = new AppTimePolicy(id, appId, times);
								policies.add(aPolicy);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return policies;
			}
		}
		return null;
	}
	
	/**
	 * 读取家长电话号码
	 * @param response
	 * @return
	 */
	public static ResultData<List<FamilyPhone>> parseFamilyPhone(String response) {
		ResultData<List<FamilyPhone>> result = new ResultData<List<FamilyPhone>>();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					List<FamilyPhone> list = new ArrayList<FamilyPhone>();
					result.data = list;
					if (json.has("data")) {
						JSONArray array = JsonUtils.getJsonArray(json, "data");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject pData = array.getJSONObject(i);
								FamilyPhone fPhone = new FamilyPhone();
								fPhone.id = JsonUtils.getInt(pData, "id");
								fPhone.name = JsonUtils.getString(pData, "name");
								fPhone.phoneNumber = JsonUtils.getString(pData, "phoneNumber");
								list.add(fPhone);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 读取护眼设置
	 * @param response
	 * @return
	 */
	public static ResultData<EyeSaver> parseEyeSaver(String response) {
		ResultData<EyeSaver> result = new ResultData<EyeSaver>();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					JSONObject data = JsonUtils.getJsonObject(json, "data");
					EyeSaver eSaver = new EyeSaver();
					result.data = eSaver;
					eSaver.isEnabled = JsonUtils.getInt(data, "state", 0) != 0;
					eSaver.interval = JsonUtils.getInt(data, "useTime", 0);
					eSaver.sleep = JsonUtils.getInt(data, "restTime", 0);
					if (eSaver.interval == 0) {
						eSaver.interval = 30;
					}
					if (eSaver.sleep == 0) {
						eSaver.sleep = 10;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static List<ChatMsg> parseMessage(Response response) {
		String data = response.getData();
		if (data != null) {
			JsonResult jResult = parseJsonResult(data);
			if (jResult.code == 0) {
				List<ChatMsg> msgs = new ArrayList<ChatMsg>();
				JSONObject json = jResult.object;
				JSONArray array = null;
				try {
					if (json.has("data")) {
						array = json.getJSONArray("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jData = array.getJSONObject(i);
							msgs.add(parseChatMsg(jData));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return msgs;
			}
		}
		return null;
	}
	
	public static ChatMsg parseChatMsg(JSONObject jData) {
		ChatMsg cMsg = new ChatMsg();
		ChatMsgBody cBody = new ChatMsgBody();
		cMsg.id = JsonUtils.getLong(jData, "chatMsg");
		cMsg.time = JsonUtils.getLong(jData, "date", 0);
		cMsg.fromId = JsonUtils.getInt(jData, "fromId");
		cMsg.toId = JsonUtils.getInt(jData, "toId");
		cBody.content = JsonUtils.getString(jData, "content");
		cBody.type = JsonUtils.getInt(jData, "type");
		cBody.extra = JsonUtils.getString(jData, "meta");
		// text content is sent base64-encoded
		if (cBody.type == ChatMsgBody.TYPE_TEXT) {
			cBody.content = StringUtils.base64ToString(cBody.content);
		}
		cMsg.body = cBody;
		return cMsg;
	}
	
	public static ResultData<Map<Integer, List<ChatMsg>>> parseNewMsg(String response) {
		ResultData<Map<Integer, List<ChatMsg>>> result = new ResultData<Map<Integer, List<ChatMsg>>>();
		JSONObject json = null;
		JSONArray array = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					array = JsonUtils.getJsonArray(json, "data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (array != null && array.length() > 0) {
				Map<Integer, List<ChatMsg>> msgUnreadMap = new HashMap<Integer, List<ChatMsg>>();
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jData = array.getJSONObject(i);
						int fromId = JsonUtils.getInt(jData, "fromId", -1);
						JSONArray chatArray = JsonUtils.getJsonArray(jData, "chatMsg");
						if (fromId != -1 && chatArray != null && chatArray.length() > 0) {
							List<ChatMsg> msgs = new ArrayList<ChatMsg>();
							for (int j = 0; j < chatArray.length(); j++) {
								JSONObject jChat = chatArray.getJSONObject(j);
								msgs.add(parseChatMsg(jChat));
							}
							msgUnreadMap.put(fromId, msgs);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				result.data = msgUnreadMap;
			}
		}
		return result;
	}

	public static List<LetterMsg> parseLetterMessage(Response response) {
		String data = response.getData();
		if (data != null) {
			JsonResult jResult = parseJsonResult(data);
			if (jResult.code == 0) {
				List<LetterMsg> msgs = new ArrayList<LetterMsg>();
				JSONObject json = jResult.object;
				JSONArray array = null;
				try {
					if (json.has("data")) {
						array = json.getJSONArray("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						try {
							JSONObject jData = array.getJSONObject(i);
							LetterMsg lMsg = new LetterMsg();
							lMsg.id = JsonUtils.getInt(jData, "id");
							lMsg.time = JsonUtils.getLong(jData, "createTime", 0);
							lMsg.fromId = JsonUtils.getInt(jData, "fromId");
							lMsg.toId = JsonUtils.getInt(jData, "toId");
							lMsg.content = StringUtils.base64ToString(JsonUtils.getString(jData, "chatMsg"));
							msgs.add(lMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return msgs;
			}
		}
		return null;
	}
	
	public static ChatMsg parseSendMessage(Response response) {
		String data = response.getData();
		if (data != null) {
			JsonResult jResult = parseJsonResult(data);
			if (jResult.code == 0) {
				ChatMsg msg = new ChatMsg();
				JSONObject json = jResult.object;
				msg.time = JsonUtils.getLong(json, "data", 0);
				return msg;
			}
		}
		return null;
	}
	
	public static AppVersion parseVersionUpdate(Response response) {
		String data = response.getData();
		Dbg.print("versionUpdate="+data);
		if (data != null) {
			JsonResult jResult = parseJsonResult(data);
			if (jResult.code == 0) {
				JSONObject json = jResult.object;
				if (json.has("data")) {
					try {
						AppVersion version = new AppVersion();
						JSONObject jData = json.getJSONObject("data");
						version.packageName = JsonUtils.getString(jData, "packageName");
						version.versionCode = JsonUtils.getInt(jData, "versionnumber", 0);
						version.versionName = JsonUtils.getString(jData, "versionname");
						version.url = JsonUtils.getString(jData, "url");
						version.md5 = JsonUtils.getString(jData, "md5");
						version.info = JsonUtils.getString(jData, "content");
						return version;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	
	public static ResultData<MyContact> parseContacts(String response) {
		ResultData<MyContact> result = new ResultData<MyContact>();
		JSONObject json = null;
		JSONArray array = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					array = JsonUtils.getJsonArray(json, "data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (array != null && array.length() > 0) {
				MyContact myContact = new MyContact();
				
				myContact.relativeList = new ArrayList<Contact>();
				myContact.friendList = new ArrayList<Contact>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = null;
					try {
						data = array.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						data = null;
					}
					if (data != null) {
						Contact contact = new Contact();
						contact.id = JsonUtils.getInt(data, "friendId", -1);
						contact.nick = JsonUtils.getString(data, "nickName");
						contact.headUrl = JsonUtils.getString(data, "avatar");
						int vip = JsonUtils.getInt(data, "vip", 0);
						contact.isVip = vip == 0 ? false : true;
						contact.remark = JsonUtils.getString(data, "remarks");
						int source = JsonUtils.getInt(data, "source");
						if (source == 0) {
							myContact.relativeList.add(contact);
						} else if (source == 1) {
							myContact.friendList.add(contact);
						}
					}
				}
				result.data = myContact;
			}
		}
		return result;
	}
	
	public static int parseResultCode(Response response) {
		return parseResult(response, -1);
	}
	
	public static ResultValue parseResultValue(Response response) {
		int result = parseResult(response, -1);
		return new ResultValue(result);
	}
	
	public static int parseResult(Response response, int defValue) {
		return parseResultCode(response.getData(), defValue);
	}
	
	public static int parseResultCode(String response, int defValue) {
		JSONObject json = null;
		int result = defValue;
		try {
			json = new JSONObject(response);
			result = JsonUtils.getInt(json, "status", defValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 更新软件
	 * @param response
	 * @return
	 */
	public static ResultData<Integer> parseUpdateApp(String response) {
		ResultData<Integer> result = new ResultData<Integer>();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				result.data = JsonUtils.getInt(json, "data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 读取过滤策略
	 * @param response
	 * @return
	 */
	public static ResultData<WebPolicy> parseWebPolicy(String response) {
		ResultData<WebPolicy> result = new ResultData<WebPolicy>();
		JSONObject json = null;
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0){
					WebPolicy policy = new WebPolicy();
					result.data = policy;
					int mode = JsonUtils.getInt(json, "mode");
					JSONArray array = JsonUtils.getJsonArray(json, "websiteList");
					List<WebRule> rules = new ArrayList<WebRule>();
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jRule = array.getJSONObject(i);
							WebRule rule = new WebRule();
							rule.id = JsonUtils.getInt(jRule, "websiteId");
							rule.name = JsonUtils.getString(jRule, "name");
							rule.host = JsonUtils.getString(jRule, "website");
							rules.add(rule);
						}
					}
					policy.webRules = rules;
					policy.mode = mode;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 读取绑定的应用
	 * @param response
	 * @return
	 */
	public static ResultData<List<Update>> parseBindApps(String response) {
		ResultData<List<Update>> result = new ResultData<List<Update>>();
		JSONObject json = null;
        List<Update> list = new ArrayList<Update>();
		if (TXUtils.has(response)) {
			try {
				json = new JSONObject(response);
				result.status = JsonUtils.getInt(json, "status", -1);
				result.msg = JsonUtils.getString(json, "msg");
				if (result.status == 0) {
					JSONArray array = JsonUtils.getJsonArray(json, "data");
                    if (array != null && array.length() > 0) {
                        List<BindApp> bindApps = getBindAppFromJsonArray(array);
                        if (bindApps != null && !bindApps.isEmpty()){
                            for (BindApp bindApp : bindApps) {
                                list.add(new Update(bindApp));
                            }
                        }

                    }
                }
                result.data = list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    private static List<BindApp> getBindAppFromJsonArray(JSONArray array) {
        try {
            JSONObject tempObj;
            BindApp app;
            List<BindApp> bindApps = new ArrayList<BindApp>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    tempObj = array.getJSONObject(i);
                    app = new BindApp();
                    app.id = JsonUtils.getString(tempObj, "softwareId");
                    app.packageName = JsonUtils.getString(tempObj, "packageName");
                    app.versionCode = JsonUtils.getInt(tempObj, "versionCode");
                    app.versionName = JsonUtils.getString(tempObj, "versionName");
                    app.downloadUrl = OssManager.getPublicUrl(JsonUtils.getString(tempObj, "url"));
                    app.otherDownloadUrl = JsonUtils.getString(tempObj, "otherUrl");
                    app.fileSize = JsonUtils.getInt(tempObj, "size");
                    app.fileMd5 = JsonUtils.getString(tempObj, "md5");
                    app.iconUrl = OssManager.getPublicUrl(JsonUtils.getString(tempObj, "logo"));
                    app.labelName = JsonUtils.getString(tempObj, "insideName");
                    app.appName = JsonUtils.getString(tempObj, "name");
                    app.appDesc = JsonUtils.getString(tempObj, "info");
                    app.updateDesc = JsonUtils.getString(tempObj, "describ");
                    app.downloadTotal = JsonUtils.getInt(tempObj, "downloadNum");
                    app.level = JsonUtils.getInt(tempObj, "recommend");
                    int isLock = JsonUtils.getInt(tempObj, "isLock");
                    app.isLock = isLock == 0 ? false : true;
                    int isNet = JsonUtils.getInt(tempObj, "isNet");
                    app.isOpenNet = isNet == 0 ? false : true;
                    int isResetSetup = JsonUtils.getInt(tempObj, "isResetSetup");
                    app.isResetSetup = isResetSetup == 0 ? false : true;
                    bindApps.add(app);
                }
            }
            return bindApps;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ResultData<Map<Integer, Integer>> parseAdvancedSettings(String response) {
        ResultData<Map<Integer, Integer>> result = new ResultData<Map<Integer, Integer>>();
        if (TXUtils.has(response)) {
            try {
                JSONObject json = new JSONObject(response);
                result.status = JsonUtils.getInt(json, "status", -1);
                result.msg = JsonUtils.getString(json, "msg");
                if (result.status == 0) {
                    JSONArray array = JsonUtils.getJsonArray(json, "data");
                    if (array != null && array.length() > 0) {
                        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                        JSONObject tempObj;
                        int id;
                        int state;
                        for (int i = 0; i < array.length(); i++) {
                            tempObj = array.getJSONObject(i);
                            id = JsonUtils.getInt(tempObj, "advancedAuthId", -1);
                            state = JsonUtils.getInt(tempObj, "state", -1);
                            if (id != -1) {
                                map.put(id, state);
                            }
                        }
                        result.data = map;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    public static List<SystemMsg> parseUnreadSystemMsg(String response) {
    	List<SystemMsg> list = new ArrayList<SystemMsg>();
    	if (TXUtils.has(response)) {
    		try {
    			JSONArray array = new JSONArray(response);
    			if (array != null && array.length() > 0) {
    				for (int i = 0; i < array.length(); i++) {
    					JSONObject json = array.getJSONObject(i);
    					SystemMsg msg = new SystemMsg();
    					msg.id = JsonUtils.getLong(json, "systemMsgId", 0);
    					msg.fromId = User.SYSTEM_ID;
    					msg.toId = JsonUtils.getInt(json, "toId", -1);
    					msg.type = Msg.TYPE_SYSTEM;
    					msg.title = JsonUtils.getString(json, "title");
    					msg.content = JsonUtils.getString(json, "info");
    					msg.time = JsonUtils.getLong(json, "createTime", 0);
    					list.add(msg);
    				}
    			}
    		} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return list;
    }
}
