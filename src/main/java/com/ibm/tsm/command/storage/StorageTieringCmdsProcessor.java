/*
 * Reads and changes storage tiering rules through a REST service, and builds two-week movement
 * reports from server select commands. The static methods fill a path template, send GET, PUT,
 * POST or DELETE through BaseRestProcessor, and wrap the reply text in a JSONString. The listing
 * method keeps only rules of action type 1 or 6 and reshapes each one. The instance methods run
 * selects through the inherited executeCommand and getJSONData. The two "Over2Weeks" methods first
 * read the server's current date, then fill a 15-entry day array from the returned rows.
 */
package com.ibm.tsm.command.storage;

import com.ibm.evo.json.JSONString;
import com.ibm.evo.rpc.RPCException;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tsm.command.JSONUtils;
import com.ibm.tsm.command.TSMCommandResults;
import com.ibm.tsm.command.facade.BaseCmdsProcessor;
import com.ibm.tsm.command.facade.BaseRestProcessor;
import com.ibm.tsm.command.facade.TsmRestException;
import com.ibm.tsm.command.selects.TsmSelectFactory;

import java.io.IOException;
import java.util.List;

public class StorageTieringCmdsProcessor extends BaseCmdsProcessor{
	private final static String STORAGE_RULES = "storageRules";
	private final static String SERVER_PATH_PARAM = "servers/%s";
	private final static String GET_ALL_RULES = STORAGE_RULES;
	private final static String GET_RULES_BY_SERVER = SERVER_PATH_PARAM + "/" +STORAGE_RULES;
	private final static String CREATE_RULE_BY_SERVER = SERVER_PATH_PARAM +"/" +STORAGE_RULES;
	/**
	 * Each %s is filled by String.format, server first and then rule name. For example, "SRV1" and
	 * "R1" give "servers/SRV1/storageRules/R1".
	 */
	private final static String GET_UPDATE_DEL_RULE_BY_SERVER = SERVER_PATH_PARAM +"/" + STORAGE_RULES + "/%s";
	
	/**
	 * Action types kept by getTieringRules; rules with any other type are left out of its result.
	 */
	private final static int TIER_BY_AGE_ACTION_TYPE = 1;
	private final static int TIER_BY_STATE_ACTION_TYPE = 6;
	

	public static JSONString getTieringRules()
	{
		// CALL REST SERVICE
		String jsonResultStr;

		try
		{
			
			JSONArray results = new JSONArray();
			JSONArray rules = JSONArray.parse(BaseRestProcessor.httpRequest(GET_ALL_RULES, "GET"));

			for (Object obj : rules)
			{
				JSONObject rule = (JSONObject) obj;

				// A non-numeric value throws NumberFormatException, which the catch below turns
				// into a TsmRestException.
				int ruleActionType = Integer.parseInt(rule.get("ruleActionType").toString());
				if (ruleActionType == TIER_BY_AGE_ACTION_TYPE
						|| ruleActionType == TIER_BY_STATE_ACTION_TYPE) {
					String ruleName = rule.get("name").toString();
					String serverName = rule.get("server").toString();
					// Composite key joining rule and server, so "R1" on "SRV1" becomes "R1#SRV1".
					rule.put("name#Server", ruleName + "#" + serverName);
					// Replaces the array of pool objects with a plain array of their "name"
					// values, keeping their order.
					JSONArray sourceStoragePoolsData = (JSONArray) rule
							.remove("sourceStoragePools");
					JSONArray sourceStoragePools = new JSONArray();
					for (int i = 0; i < sourceStoragePoolsData.size(); i++) {
						String name = ((JSONObject) sourceStoragePoolsData
								.get(i)).get("name").toString();
						sourceStoragePools.add(name);
					}
					rule.put("sourceStoragePools", sourceStoragePools);
					JSONObject timeObject = new JSONObject();
					// startTime is rewrapped as {"time": <original value>}.
					timeObject.put("time", rule.get("startTime"));
					rule.put("startTime", timeObject);
					// Copies the first source pool name into a single-value field. This needs at
					// least one source pool, because get(0) on an empty array throws.
					String sourcePool = (String) sourceStoragePools.get(0);
					rule.put("sourceStoragePool", sourcePool);
					String targetPool = ((JSONObject) rule
							.remove("targetStoragePool")).get("name")
							.toString();
					rule.put("targetStoragePool", targetPool);
					results.add(rule);
				}
			}

			// The reply shape is a one-element array holding {"items": [rules...]}.
			JSONObject resultsWithItems = new JSONObject();
			resultsWithItems.put("items", results);

			JSONArray resultsWithItemsArr = new JSONArray();
			resultsWithItemsArr.add(resultsWithItems);
			jsonResultStr = resultsWithItemsArr.serialize();

		} catch (IOException | NumberFormatException e)
		{
			throw new TsmRestException("Unable to read the storage rules: " + e);
		}

		return new JSONString(jsonResultStr);
	}

	public static JSONString getTieringRulesByServer(String server)
	{
		String url = String.format(GET_RULES_BY_SERVER, server);
		return new JSONString(BaseRestProcessor.httpRequest(url, "GET"));
	}

	public static JSONString getTieringRule(String server, String ruleName)
	{
		String url = String.format(GET_UPDATE_DEL_RULE_BY_SERVER, server, ruleName);
		return new JSONString(BaseRestProcessor.httpRequest(url, "GET"));
	}

	public static JSONString deleteTieringRule(String server, String ruleName)
	{
		String result = null;
		String url = String.format(GET_UPDATE_DEL_RULE_BY_SERVER, server, ruleName);
		
		String httpResult = BaseRestProcessor.httpRequest(url, "DELETE");
		
		// A null or empty reply is replaced by "{}", so callers always get JSON object text.
		if ((httpResult == null)||(httpResult.equals(""))){
			result = "{}";
		} else {
			result=httpResult;
		}
		
		return new JSONString(result);
	}

	public static JSONString updateTieringRule(String server, String ruleName, JSONObject params)
	{
		String result = null;
		String url = String.format(GET_UPDATE_DEL_RULE_BY_SERVER, server, ruleName);
		String httpResult = null;
		
		
		try
		{
			// The request body is the serialized params. An IOException from serialize is reported
			// as an input serialization failure.
			httpResult = BaseRestProcessor.httpRequest(url, "PUT", params.serialize());
			
			if ((httpResult == null)||(httpResult.equals(""))){
				result = "{}";
			} else {
				result=httpResult;
			}
		} 
		catch (IOException e)
		{
			throw new TsmRestException("Unable to serialize input params");
		}
		
		return new JSONString(result);
	}

	public static JSONString createTieringRule(String server, JSONObject params)
	{
		String result = null;
		String url = String.format(CREATE_RULE_BY_SERVER, server);
		String httpResult = null;
		
		
		try
		{
			// POST goes to the server's rule collection path, without a rule name. An empty reply
			// is mapped to "{}" as in update and delete.
			httpResult = BaseRestProcessor.httpRequest(url, "POST", params.serialize());
			
			if ((httpResult == null)||(httpResult.equals(""))){
				result = "{}";
			} else {
				result=httpResult;
			}
		} 
		catch (IOException e)
		{
			throw new TsmRestException("Unable to serialize input params");
		}
		
		return new JSONString(result);
	}
	
	public JSONObject getTieringSpeedOver2Weeks(String serverName,String ruleName,String srcPoolName,String targetPoolName){
		// Today plus the 14 days before it gives 15 slots, indexed 0 to 14.
		int timeFrame = 14;
		JSONObject result=new JSONObject();
		String cmdGetDate = TsmSelectFactory.getSelectCommand("current_date");
		// throwIfNotOK stops on a failed command. A missing items array is then reported as an
		// RPCException carrying the returned messages.
		TSMCommandResults tsmResults = executeCommand(serverName, cmdGetDate).throwIfNotOK();
		JSONArray currentDate = JSONUtils.getFirstItemsArray(tsmResults);
		if (currentDate == null){
		 	List resultList = JSONUtils.removeMsgMark(tsmResults.getJSONResultList());
			throw new RPCException(resultList.toString());
		}
		// Only the DATE field of the first row is returned, under "date".
		JSONObject today =(JSONObject) ((JSONObject) currentDate.get(0)).get("DATE");
		result.put("date", today);
		
		//Step 1. add an empty speed entry for each of the last N+1 days
		JSONArray data = new JSONArray();
		for (int i=0;i<=timeFrame;i++){
			data.add(new JSONObject());
		}
		
		//Step 2. get movement history
		String cmd = TsmSelectFactory.getSelectCommand("tiering_speed_history", ruleName,srcPoolName,targetPoolName);
		JSONArray activities = JSONUtils.getFirstItemsArray(this.getJSONData(serverName, cmd));
		for (Object aobj:activities){
			JSONObject activity = (JSONObject)aobj;
			Long index =(Long) activity.get("INDEX");
			// Rows whose INDEX falls outside 0 to 14 are skipped, and those slots stay empty
			// objects.
			if ((index >= 0)&&(index <= timeFrame)){
				JSONObject item =(JSONObject) data.get(index.intValue());
				// A later row with the same INDEX overwrites an earlier row's seconds and bytes.
				item.put("seconds", activity.get("SECONDS"));
				item.put("totalBytesWrite", activity.get("BYTESMOVED"));
				
			}
		}
		result.put("data", data);
		return result;
	}
	
	public JSONObject getTieringRecentHistory(String serverName,String ruleName,String srcPoolName,String targetPoolName){
		JSONObject result=new JSONObject();
		
		//Step 1. get more detail recent history data
		String cmd = TsmSelectFactory.getSelectCommand("tiering_recent_history", ruleName,srcPoolName,targetPoolName,ruleName,srcPoolName,targetPoolName);
		JSONArray activities = JSONUtils.getFirstItemsArray(this.getJSONData(serverName, cmd));
		result.put("data", activities);
		return result;
	}
	
	public JSONObject getTieringHistoryOver2Weeks(String serverName,String ruleName,String srcPoolName,String targetPoolName){
		int timeFrame = 14;
		
		//get today date
		String cmdGetDate = TsmSelectFactory.getSelectCommand("current_date");
		TSMCommandResults tsmResults = executeCommand(serverName, cmdGetDate).throwIfNotOK();
		JSONArray currentDate = JSONUtils.getFirstItemsArray(tsmResults);
		if (currentDate == null){
		 	List resultList = JSONUtils.removeMsgMark(tsmResults.getJSONResultList());
			throw new RPCException(resultList.toString());
		}
		
		//Step 1. fill history with 0 data for the last N+1 days
		JSONArray data = new JSONArray();
		JSONObject currentDateItem =(JSONObject)currentDate.get(0);
		Long dayOfWeek = Long.parseLong(currentDateItem.get("DAYOFWEEK").toString());
		Object date = currentDateItem.get("DATE");
		for (int i=0;i<=timeFrame;i++){
			// Weekday for each slot. With DAYOFWEEK 3, slot 0 gets (3+0-1)%7=2 and slot 14 gets
			// 16%7=2, so slots i and i+7 share a weekday value.
			int d=(dayOfWeek.intValue() +i -1)%7;
			JSONObject jobj = new JSONObject();
			jobj.put("dow",d);	
			jobj.put("workload",new Long(0));
			jobj.put("logicalBytesMoved",new Long(0));
			jobj.put("status","noData");
			data.add(jobj);
		}
		
		
		
		//Step 2. get movement history
		String cmd = TsmSelectFactory.getSelectCommand("tiering_history_over_2weeks", ruleName,srcPoolName,targetPoolName,ruleName,srcPoolName,targetPoolName);
		JSONArray history = JSONUtils.getFirstItemsArray(this.getJSONData(serverName, cmd));
		for (Object hobj:history){
			JSONObject serverRow = (JSONObject)hobj;
			
			//index
			Long index= timeFrame-(Long)serverRow.get("INDEX");
			
			//update current row in the data
			JSONObject item =(JSONObject) data.get(index.intValue());
			
			
			//update status
			Object successObj = serverRow.get("SUCCESSFUL");
			Long cWl = (Long)item.get("workload");
			Long sWl = (Long)serverRow.get("WORKLOAD");
			String status = "";
			// When there is no SUCCESSFUL value, slot 14 is treated as inProgress. Otherwise zero
			// workload means noData and any other workload means failed.
			if (successObj == null){
				if (index.intValue() == timeFrame){
					status = "inProgress";
				}
				else if (sWl == 0){
					status="noData";
				}
				else{
					status = "failed";
				}
			}
			else{
				String success = successObj.toString();
				status = (success.equals("YES"))?"success":"failed";
			}
			
			//update workload
			if (status.equals("failed")){
				if (cWl == 0){
					item.put("workload",sWl);
					item.put("status",status);
				}
			}
			else{
				item.put("workload",cWl+sWl);
				if (item.get("status").toString().equals("noData")){
					item.put("status",status);
				}
			}
			
			//update logicalBytesMoved
			Long cBytesMoved = (Long)item.get("logicalBytesMoved");
			Long sBytesMoved = (Long)serverRow.get("LOGICALBYTESMOVED");
			// Bytes are added from every row, whatever its status.
			item.put("logicalBytesMoved",cBytesMoved + sBytesMoved);
		}
		
		JSONObject result = new JSONObject();
		result.put("data",data);
		result.put("success",true);
		// Returns the raw DATE value of the date row, next to the filled day array.
		result.put("currentDate", date);
		return result;
	}
	

	
}
