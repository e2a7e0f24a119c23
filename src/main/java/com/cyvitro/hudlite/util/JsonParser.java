/*
 * Turns JSON from speech recognition, grammar recognition, local text rules, push messages and
 * upload responses into beans or an int code, and converts list-position words into integers.
 * Every method is static and keeps no state: each call builds its own JSONObject from the input
 * string and its own result object, so calls need no order. The free-text parsers and the rule
 * matcher fill a SpeechBean's result, intent, operation and service, and clear operation and
 * service whenever the intent alone should drive the action. Most parse failures are caught,
 * printed as a stack trace and answered with a partly filled bean, null or a default code rather
 * than thrown.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;
import android.util.Log;

import com.cyvitro.hudlite.bean.SpeechBean;
import com.cyvitro.hudlite.bean.TuiSongBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json结果解析类
 */
public class JsonParser {





	//语音识别结果，带service，operation
	public static SpeechBean parseIatResult3(String json) {
		// Full stops and spaces are removed from the whole JSON string before parsing, so they
		// also disappear from every value, for example the recognised text and slot values.
		String stripped = json.replace("。", "").replace(" ", "");
		SpeechBean bean = new SpeechBean();
		try {
			JSONTokener tokener = new JSONTokener(stripped);
			JSONObject joResult = new JSONObject(tokener);

			// The recognised text is stored first, so even when a later step throws, the returned
			// bean still carries it.
			bean.setResult(joResult.getString("text"));

			// Without a service field there is no semantic result, and the method returns early
			// with only the text and, when present, the answer text.
			if (!joResult.has("service")) {
				Log.i("hud", "454:");
				if (bean.getOperation() != null && bean.getOperation().length() > 1) {
					bean.setIntent(bean.getOperation());
					bean.setOperation(null);
				}

                if (joResult.has("answer")) {
                    JSONObject answer = joResult.getJSONObject("answer");
                    // optString with a null fallback returns null here because this branch runs
                    // only when service is absent, so service ends up null.
                    bean.setService(joResult.optString("service", null));
                    bean.setAns(answer.getString("text"));
                }
				return bean;
			}
            Log.i("hud", "has service");
			bean.setService(joResult.getString("service"));
			// A service with no semantic array, or an empty one, is treated as no usable command,
			// and intent, operation and service are all cleared.
			if (!joResult.has("semantic")) {
				bean.setIntent(null);
				bean.setOperation(null);
				bean.setService(null);
				return bean;
			}
			JSONArray semanticResult = joResult.getJSONArray("semantic");
			if (semanticResult.length() < 1) {
				bean.setIntent(null);
				bean.setOperation(null);
				bean.setService(null);
				return bean;
			}
			// Only the first semantic entry is read; its slots array is required, and a missing
			// one throws into the outer catch.
			JSONObject info = semanticResult.getJSONObject(0);
			JSONArray slots = info.getJSONArray("slots");

			//service为mapU
			bean.setIntent(info.getString("intent"));
			// For a map locate or query, the loop keeps the index of the last slot named
			// endLoc.ori_loc. If no slot has that name, index stays 0 and the first slot's
			// normValue is used; with an empty slots array getJSONObject throws.
			if ((bean.getIntent().equals("LOCATE") || bean.getIntent().equals("QUERY")) && bean.getService().equals("mapU")) {
				JSONObject normValueObject = null;
				int index = 0;
				for (int i = 0; i < slots.length(); i++) {
                    JSONObject slot = slots.getJSONObject(i);
                    if (slot.has("name")) {
                        String slotName = slot.getString("name");
                        if (slotName.equals("endLoc.ori_loc")) {
                            index = i;
                        }
                    }
                }
                normValueObject = slots.getJSONObject(index);
                if (normValueObject.has("normValue")) {
					String normValue = normValueObject.getString("normValue");
					bean.setPoi(normValue);
				}
			} else if (bean.getIntent().equals("select") && bean.getService().equals("DRAGONSCAR.select")) {
                // The list selection number comes from the first slot's normValue and is kept as a
                // string.
                JSONObject normValueObject = slots.getJSONObject(0);
                if (normValueObject.has("normValue")) {
                    String normValue = normValueObject.getString("normValue");
                    bean.setNum(normValue);
                }
            } else if (bean.getIntent().equals("OPEN_MAP")&&bean.getService().equals("mapU")){ //打开地图
                // Map and music commands are mapped to the app's own intent names, and service and
                // operation are cleared so only the intent is acted on.
                bean.setIntent("open_navi");
                bean.setOperation(null);
                bean.setService(null);
            }
            else if (bean.getIntent().equals("INSTRUCTION")&&bean.getService().equals("musicX")){ //暂停音乐
                JSONObject normValueObject = slots.getJSONObject(0);
                if (normValueObject.has("value")) {
                    String  value = normValueObject.getString("value");
                    // Only a pause instruction becomes stopMusic; any other instruction value
                    // leaves intent INSTRUCTION and service musicX as they were.
                    if (value.equals("pause")){
                        bean.setIntent("stopMusic");
                        bean.setOperation(null);
                        bean.setService(null);
                    }
                }

            }
            else if (bean.getIntent().equals("CLOSE_MAP")&&bean.getService().equals("mapU")){
                bean.setIntent("exit_nav");
                bean.setOperation(null);
                bean.setService(null);
            }
            else if (bean.getIntent().equals("RANDOM_SEARCH")&&bean.getService().equals("musicX")){  //随机播放
                bean.setIntent("openMusic");
                bean.setOperation(null);
                bean.setService(null);
            }
            else if(bean.getIntent().equals("PLAY")&&bean.getService().equals("musicX")){  //播放指定音乐
                // The first slot is taken as either the artist or the song name, depending on its
                // name. Errors are swallowed here: if the slot lookup throws, intent stays PLAY
                // but service stays musicX instead of becoming music.
                try {
                    JSONObject slot = slots.getJSONObject(0);
                    String name = slot.getString("value");
                    Log.i("mylog", "name:" + name);

                    if ("artist".equals(slot.optString("name"))) {
                        bean.setMusic_singer(name);
                    } else {
                        bean.setMusic_name(name);
                    }

                    bean.setIntent("PLAY");
                    bean.setService("music");
                }
                catch (Exception e){

                }
                // This branch returns at once, but it reaches the same return value as falling
                // through would.
                return bean;
            }
            else if (bean.getIntent().equals("DIAL") && bean.getService().equals("telephone")) {
                bean.setIntent("CALL");
                // The answer text goes to setAnser, a different setter from the setAns used in the
                // no-service branch.
                if (joResult.has("answer")){
                    JSONObject object = joResult.getJSONObject("answer");
                    if (object.has("text")){
                        String answer = object.getString("text");
                        bean.setAnser(answer);
                    }
                }
                // The last slot named code holds a phone number. If no slot has that name (index
                // stays -1), the first slot's value is taken as the contact name instead.
                int index = -1;
                for (int k = 0; k < slots.length(); k++) {
                    JSONObject slot = slots.getJSONObject(k);
                    if (slot.has("name")) {
                        String slotName = slot.getString("name");
                        if (slotName.equals("code")) {
                            index = k;
                        }
                    }
                }
                if (index == -1) {
                    JSONObject person = slots.getJSONObject(0);
                    String person_name = person.getString("value");
                    bean.setPhone_name(person_name);
                } else {
                    JSONObject number_object = slots.getJSONObject(index);
                    String number = number_object.getString("value");
                    bean.setPhone_number(number);
                }
            }
			else {
				// Any other service and intent pair is unsupported, so all three command fields
				// are cleared while the text stays.
				bean.setService(null);
				bean.setOperation(null);
				bean.setIntent(null);

			}

		} catch (Exception e) {
			// On any parse error the partly filled bean is returned rather than null.
			e.printStackTrace();
        }
		return bean;
	}


	//语音识别结果，带service，operation
	public static SpeechBean parseIatResult2(String json) {
        Log.i("hud", "json:" + json);
		// Spaces and full stops are stripped the same way as in parseIatResult3, before the
		// keyword checks below.
		String stripped = json.replace("。", "").replace(" ", "");
		SpeechBean bean = new SpeechBean();
		try {
			JSONTokener tokener = new JSONTokener(stripped);
			JSONObject joResult = new JSONObject(tokener);

			bean.setResult(joResult.getString("text"));
			// Operation and service are copied as they come from the recogniser; the keyword and
			// semantic steps below may overwrite or clear them.
			if (joResult.has("operation")) {
				//如果有operation字段，则保存operation
				String operation = joResult.getString("operation");
				if (operation != null) {
					bean.setOperation(operation);
				}
			}
			if (joResult.has("service")) {
				//如果service不为空
				String service = joResult.getString("service");
				if (service != null) {
					bean.setService(service);
				}
			}
            Log.i("hud", "operation:" + joResult.has("service"));


            // Each ordinal phrase, written with a Chinese or an Arabic numeral, sets intent
            // list_item and stores the Chinese numeral in num. The first seven checks are separate
            // ifs, so when several match, the later one's num wins, for example text holding both
            // 第二个 and 第五个 gives num 五.
            if (bean.getResult().contains("第一条") || bean.getResult().contains("第一个") || bean.getResult().contains("第1条") || bean.getResult().contains("第1个")) {
                Log.i("mylog", "308.....select_item........");
                bean.setIntent("list_item");
                bean.setOperation(null);
                bean.setService(null);
                bean.setNum("一");
            }
            if (bean.getResult().contains("第二条") || bean.getResult().contains("第二个") || bean.getResult().contains("第2条") || bean.getResult().contains("第2个")) {
                Log.i("mylog", "308.....select_item........");
                bean.setIntent("list_item");
                bean.setOperation(null);
                bean.setService(null);
                bean.setNum("二");
            }
            if (bean.getResult().contains("第三条") || bean.getResult().contains("第三个") || bean.getResult().contains("第3条") || bean.getResult().contains("第3个")) {
                Log.i("mylog", "308.....select_item........");
                bean.setIntent("list_item");
                bean.setOperation(null);
                bean.setService(null);
                bean.setNum("三");
            }
            if (bean.getResult().contains("第四条") || bean.getResult().contains("第四个") || bean.getResult().contains("第4条") || bean.getResult().contains("第4个")) {
                Log.i("mylog", "308.....select_item........");
                bean.setIntent("list_item");
                bean.setOperation(null);
                bean.setService(null);
                bean.setNum("四");
            }
            if (bean.getResult().contains("第五条") || bean.getResult().contains("第五个") || bean.getResult().contains("第5条") || bean.getResult().contains("第5个")) {
                Log.i("mylog", "308.....select_item........");
                bean.setIntent("list_item");
                bean.setOperation(null);
                bean.setService(null);
                bean.setNum("五");
            }
            if (bean.getResult().contains("第六条") || bean.getResult().contains("第六个") || bean.getResult().contains("第6条") || bean.getResult().contains("第6个")) {
                Log.i("mylog", "308.....select_item........");
                bean.setIntent("list_item");
                bean.setOperation(null);
                bean.setService(null);
                bean.setNum("六");
            }
            if (bean.getResult().contains("第七条") || bean.getResult().contains("第七个") || bean.getResult().contains("第7条") || bean.getResult().contains("第7个")) {
                Log.i("mylog", "308.....select_item........");
                bean.setIntent("list_item");
                bean.setOperation(null);
                bean.setService(null);
                bean.setNum("七");
            }
            // Only the eighth-item check is joined to the else-if chain below. After one of the
            // first seven matches, the music and navigation keyword checks still run and can
            // replace the list_item intent, while the final semantic branch is skipped because
            // intent is list_item.
            if (bean.getResult().contains("第八条") || bean.getResult().contains("第八个") || bean.getResult().contains("第8条") || bean.getResult().contains("第8个")) {
                Log.i("mylog", "308.....select_item........");
                bean.setIntent("list_item");
                bean.setOperation(null);
                bean.setService(null);
                bean.setNum("八");
            }


            //音乐相关
            else if (bean.getResult().contains("播放音乐") || bean.getResult().contains("打开音乐")) { //打开音乐
                bean.setIntent("openMusic");
                bean.setOperation(null);
                bean.setService(null);
            } else if (bean.getResult().contains("停止音乐") || bean.getResult().contains("关闭音乐") || bean.getResult().contains("暂停音乐")) { //停止音乐
                bean.setIntent("stopMusic");
                bean.setOperation(null);
                bean.setService(null);
            } else if (bean.getResult().contains("打开导航")) { //打开导航
                bean.setIntent("open_navi");
                bean.setOperation(null);
                bean.setService(null);
            } else if (bean.getResult().contains("关闭导航") || bean.getResult().contains("停止导航") || bean.getResult().contains("结束导航") || bean.getResult().contains("暂停导航") || bean.getResult().contains("退出导航")) { //退出导航
                bean.setIntent("exit_nav");
                bean.setOperation(null);
                bean.setService(null);
            } else if (bean.getResult().contains("返回") || bean.getResult().contains("返回主界面")) { //返回
                bean.setIntent("back");
                bean.setOperation(null);
                bean.setService(null);
            } else if (!"list_item".equals(bean.getIntent())) {
                //语义解析

                if (joResult.has("service")) {
                    Log.i("hud", "has service");
                    bean.setService(joResult.getString("service"));
                    if (!joResult.has("semantic")) {
                        bean.setIntent(null);
                        bean.setOperation(null);
                        bean.setService(null);
                        return bean;
                    }
                    JSONArray semanticResult = joResult.getJSONArray("semantic");
                    if (semanticResult.length() < 1) {
                        bean.setIntent(null);
                        bean.setOperation(null);
                        bean.setService(null);
                        return bean;
                    }
                    JSONObject info = semanticResult.getJSONObject(0);
                    // Unlike parseIatResult3, only the first slot object is read, and its fields
                    // are looked up by key such as datetime, endLoc, song or artist.
                    JSONObject slots = info.getJSONArray("slots").getJSONObject(0);
                    // Here the semantic intent is stored as operation, not intent, so callers of
                    // this method read operation for the command.
                    bean.setOperation(info.getString("intent"));
                    if (bean.getOperation().equals("QUERY") && bean.getService().equals("weather")) {
                        //天气
                        String date = slots.getJSONObject("datetime").getString("date");

                        // CURRENT_DAY is replaced by today's date from the device clock in
                        // yyyy-MM-dd form, so it can be compared with the date strings in the
                        // weather data.
                        if (date.equals("CURRENT_DAY")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            date = simpleDateFormat.format(new Date(System.currentTimeMillis()));

                        }
                        bean.setWeatherDate(date);
                        String content = "";
                        JSONObject result_data = joResult.getJSONObject("data");
                        //天气具体内容
                        JSONArray result_weather = result_data.getJSONArray("result");
                        // Each entry whose date equals the requested date overwrites content, so
                        // the last match wins. If none matches, content stays empty. An entry with
                        // city A, date D, weather W, wind N and tempRange T gives
                        // "AD,天气W,风力N,温度T".
                        for (int i = 0; i < result_weather.length(); i++) {
                            JSONObject weather = result_weather.getJSONObject(i);
                            String entryDate = weather.getString("date");
                            if (entryDate.equals(date)) {
                                //具体日期
                                String city = result_weather.getJSONObject(i).getString("city");
                                String date_use = result_weather.getJSONObject(i).getString("date");
                                String weather_use = result_weather.getJSONObject(i).getString("weather");
                                String wind = result_weather.getJSONObject(i).getString("wind");
                                String tempRange = result_weather.getJSONObject(i).getString("tempRange");
                                content = city + date_use + "," + "天气" + weather_use + "," + "风力" + wind + "," + "温度" + tempRange;

                            }

                        }

                        bean.setContent(content);

                    } else if (bean.getOperation().equals("ROUTE") && bean.getService().equals("map")) { //导航
                        // Province, city, area and poi are each optional inside endLoc; only the
                        // keys present are copied.
                        JSONObject location = slots.getJSONObject("endLoc");
                        if (location.has("province")) {
                            bean.setProvince(location.getString("province"));
                        }
                        if (location.has("city")) {
                            bean.setCity(location.getString("city"));
                        }
                        if (location.has("area")) {
                            bean.setArea(location.getString("area"));
                        }
                        if (location.has("poi")) {
                            bean.setPoi(location.getString("poi"));
                        }

                    } else if (bean.getOperation().equals("PLAY") && bean.getService().equals("music")) { //音乐
                        //歌名和歌手
                        Log.i("mylog", "PLAYpppppppppppppp");
                        // A missing song key is swallowed, and the finally block still reads
                        // artist. If artist is missing too, that exception reaches the outer
                        // catch, and the bean is returned without a singer.
                        try {
                            String name = slots.getString("song");
                            Log.i("mylog", "name:" + name);
                            bean.setMusic_name(name);
                        } catch (Exception e) {

                        } finally {
                            bean.setMusic_singer(slots.getString("artist"));
                        }
                    } else if (bean.getOperation().equals("DIAL") && bean.getService().equals("telephone")) {
                        // The operation is renamed to CALL. The single slot is read as a number
                        // when its name is code, and otherwise as a contact name; a slot with no
                        // name sets neither.
                        bean.setOperation("CALL");
                        //电话
                        if (slots.has("name")) {
                            String slotName = slots.getString("name");
                            if (slotName.equals("code")) {
                                String number = slots.getString("value");
                                bean.setPhone_number(number);
                            } else {
                                String person_name = slots.getString("value");
                                bean.setPhone_name(person_name);
                            }
                        }
                    } else {
                        bean.setService(null);
                        bean.setOperation(null);
                        bean.setIntent(null);
                    }


                } else {
                    Log.i("hud", "454:");
                    // Without a service, an operation longer than one character is moved into
                    // intent so it can be handled like a keyword command.
                    if (bean.getOperation() != null && bean.getOperation().length() > 1) {
                        bean.setIntent(bean.getOperation());
                        bean.setOperation(null);
                    }

                    if (joResult.has("answer")) {
                        JSONObject answer = joResult.getJSONObject("answer");
                        bean.setService(joResult.optString("service", null));
                        bean.setAns(answer.getString("text"));
                    }
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}




	//语法识别结果
	public static SpeechBean parseGrammarResult(String json) {
		// Returns null when the recogniser reports nomatch or when the JSON cannot be parsed, and
		// otherwise a bean that may still have no intent.
		SpeechBean bean = new SpeechBean();
		Log.i("hud", "466");
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			// A single recognised word is a whole command. Its slot name, with the first and last
			// characters removed, becomes the intent, for example <back> gives back.
			if (words.length() == 1) {
				JSONObject wsItem = words.getJSONObject(0);
				JSONArray items = wsItem.getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				if (obj.getString("w").contains("nomatch")) {
					Log.i("hud", "没有匹配结果");
					return null;
				}
				//slot就是关键字
				String slot = wsItem.getString("slot");
				bean.setIntent(slot.substring(1, slot.length() - 1));
			} else {
				String num = "";
				// With several words, every word is first checked for nomatch, and the best
				// candidate (cw[0]) of each word whose slot is <Numother> or <NumGe> is appended
				// in order. For example 十 in <Numother> followed by 二 in <NumGe> gives num 十二.
				for (int i = 0; i < words.length(); i++) {
					JSONObject wsItem = words.getJSONObject(i);
					JSONArray items = wsItem.getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					if (obj.getString("w").contains("nomatch")) {
						Log.i("hud", "没有匹配结果");
						return null;
					}
					String s = obj.getString("w");
					String slot = wsItem.getString("slot");
					if (slot.equals("<Numother>")) {
						num += s;

					} else if (slot.equals("<NumGe>")) {
						num += s;
					}
				}
				// Intent list_item is set only when at least one number word was collected;
				// otherwise the bean is returned with no intent.
				if (num.length() > 0) {
                    bean.setNum(num);
					bean.setIntent("list_item");

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("hud", "没有匹配结果");
			return null;
		}
		return bean;
	}

	//语法识别结果，带scores
	public static SpeechBean parseGrammarResultWithScore(String json) {
		SpeechBean bean = new SpeechBean();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			// The sc score is required: when it is missing, getInt throws and the method returns
			// null. The rest follows parseGrammarResult step for step.
			bean.setScore(joResult.getInt("sc"));
			if (words.length() == 1) {
				JSONObject wsItem = words.getJSONObject(0);
				JSONArray items = wsItem.getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				if (obj.getString("w").contains("nomatch")) {
					Log.i("hud", "没有匹配结果");
					return null;
				}
				//slot就是关键字
				String slot = wsItem.getString("slot");
				// The slot name minus its surrounding characters becomes the intent, as in
				// parseGrammarResult.
				bean.setIntent(slot.substring(1, slot.length() - 1));
			} else {
				String num = "";
				for (int i = 0; i < words.length(); i++) {
					JSONObject wsItem = words.getJSONObject(i);
					JSONArray items = wsItem.getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					if (obj.getString("w").contains("nomatch")) {
						Log.i("hud", "没有匹配结果");
						return null;
					}
					String s = obj.getString("w");
					String slot = wsItem.getString("slot");
					// Digits from both number slots are joined in word order into one string, and
					// the whole string is stored as num.
					if (slot.equals("<Numother>")) {
						num += s;

					} else if (slot.equals("<NumGe>")) {
						num += s;
					}
				}
				if (num.length() > 0) {
					bean.setNum(num);
					bean.setIntent("list_item");

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("hud", "没有匹配结果");
			return null;
		}
		return bean;
	}

	//按文本规则匹配识别结果，匹配时设置intent
	public static void  parseOtherData(String result, SpeechBean bean) {

		try {
			JSONTokener tokener = new JSONTokener(result);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray jsonArray = joResult.getJSONArray("speech");
			// All rules are checked and none stops the loop, so when several match, the last
			// matching rule's intent wins. Rules of any other type are ignored.
			for (int i = 0; i < jsonArray.length(); i++) {
				String type = jsonArray.getJSONObject(i).getString("type");
				// Type 0 needs the whole recognised text to equal the rule text; type 1 needs it
				// only to start with the rule text.
				if (type.equals("0")) {

					if (bean.getResult().equals(jsonArray.getJSONObject(i).getString("text"))) {
						bean.setIntent(jsonArray.getJSONObject(i).getString("intent"));
						bean.setOperation(null);
						bean.setService(null);
					}
				} else if (type.equals("1")) {
					if (bean.getResult().startsWith(jsonArray.getJSONObject(i).getString("text"))) {
						bean.setIntent(jsonArray.getJSONObject(i).getString("intent"));
						bean.setOperation(null);
						bean.setService(null);
					}
				}
			}
		} catch (Exception e) {
			// An exception partway through the rule list keeps any intent already set by earlier
			// rules.
			e.printStackTrace();
		}
	}

	//解析推送数据
	public static TuiSongBean parseTuiSongNavData(String result, Context context) {
		// A bean is always returned, never null. When parsing fails, it holds whatever fields were
		// set before the failure.
		TuiSongBean bean=new TuiSongBean();
		try {
			JSONTokener tokener = new JSONTokener(result);
			JSONObject joResult = new JSONObject(tokener);

			// action and time are required for every message; without them the exception leaves
			// the bean with no action.
			String action=joResult.getString("action");
			bean.setAction(action);
			bean.setTime(joResult.getString("time"));
			if(action.equals("nav")){
				// Coordinates are kept as the strings sent in data, together with the place name.
				JSONObject jsonObj = joResult.getJSONObject("data");
				String lat = jsonObj.getString("lat");
				String lng = jsonObj.getString("lng");
				String loc_name = jsonObj.getString("place");
				bean.setLat(lat);
				bean.setLng(lng);
				bean.setName(loc_name);
			}
			else if(action.equals("match_data_update")){

				String url=joResult.getJSONObject("data").getString("update_url");
				bean.setUpdate_url(url);
			}
			else if (action.equals("bind")){
				JSONObject jsonObject = joResult.getJSONObject("data");
				String uid=jsonObject.getString("uid");
				bean.setUserId(uid);
				// client_mac is optional for a bind message, while uid is required.
				if (jsonObject.has("client_mac")){
					String mac=jsonObject.getString("client_mac");
					bean.setCilent_mac(mac);
				}
			}
			else if(action.equals("fetch_data_rule")){

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return  bean;
	}

	//解析上传结果中的错误码
	public static int paraUpLoadCode(String result) {
		// 2002 is returned when the response has no err field or cannot be parsed; otherwise the
		// err value is returned.
		int code = 2002;
		try {
			JSONTokener tokener = new JSONTokener(result);
			JSONObject joResult = new JSONObject(tokener);
			if (joResult.has("err")) {
				code = joResult.getInt("err");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	//解析列表第几条数字
	/*
    text 待转化的文本
     */
	public static int ParaserIndex(String text) {
		// Both maps are rebuilt on every call and hold the words for zero to ten.
		Map<String, Integer> cMap = new HashMap<String, Integer>();
		cMap.put("零", 0);
		cMap.put("一", 1);
		cMap.put("二", 2);
		cMap.put("三", 3);
		cMap.put("四", 4);
		cMap.put("五", 5);
		cMap.put("六", 6);
		cMap.put("七", 7);
		cMap.put("八", 8);
		cMap.put("九", 9);
		cMap.put("十", 10);

		Map<String, Integer> eMap = new HashMap<String, Integer>();
		eMap.put("zero", 0);
		eMap.put("one", 1);
		eMap.put("two", 2);
		eMap.put("three", 3);
		eMap.put("four", 4);
		eMap.put("five", 5);
		eMap.put("six", 6);
		eMap.put("seven", 7);
		eMap.put("eight", 8);
		eMap.put("nine", 9);
		eMap.put("ten", 10);
		int num = 0;
		try {
			// Plain digits are parsed first, so "3" gives 3. Only a string that is not a number
			// falls through to the word rules below, after its stack trace is printed.
			num = Integer.parseInt(text);
		} catch (Exception e) {
			e.printStackTrace();
			// Chinese numerals are read by length. One character is looked up directly, so 七 gives
			// 7. Two characters ending in 十 give ten times the first, so 二十 gives 20. Other
			// two-character forms are taken as ten plus the second, so 十二 gives 12. Three
			// characters give ten times the first plus the third, so 二十三 gives 23.
			if (text.length() == 1) {
				num = cMap.get(text);
			} else if (text.length() == 2) {
				String secondChar = text.substring(1, text.length());
				if (cMap.get(secondChar) == 10) {
					String tensChar = text.substring(0, 1);
					num = 10 * cMap.get(tensChar);
				} else {
					num = 10 + cMap.get(secondChar);
				}
			} else if (text.length() == 3) {
				String tensChar = text.substring(0, 1);
				String unitsChar = text.substring(2, text.length());
				num = 10 * cMap.get(tensChar) + cMap.get(unitsChar);

			} else {
				// Longer text has its first six characters dropped and the rest looked up in the
				// English map. A text of four or five characters throws
				// StringIndexOutOfBoundsException here, and any word missing from a map throws
				// NullPointerException on unboxing. Both propagate, because they are thrown inside
				// the catch block.
				String word = text.substring(6, text.length());
				Log.i("mylog", "temp1:" + word);
				num = eMap.get(word);
			}
		}
		Log.i("bt", "text22222222222:" + num);
		return num;
	}

}
