/*
 * Data provider for graph components. It takes the incoming params, puts the canonical domain name
 * in place of the given one, merges in the ADSGraphs row whose GRAPH_ID equals componentId, and
 * defaults "duration" from that row. The public getDataModel changes params in place and returns
 * it. It sets the availability flag that isDataAvailable later reports.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.domain.ADSDomainHandler;
import com.calvodex.ads.fw.layout.ComponentDataProvider;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class GraphDataProvider implements ComponentDataProvider {

	Logger out=Logger.getLogger("ADSLogger");
	/**
	 * Instance state: once a call succeeds the flag stays true for this object, and no code shown
	 * resets it.
	 */
	private boolean isDataAvailable=false;
	@Override
	public boolean isDataAvailable() {
		return isDataAvailable;
	}

	@Override
	public JSONObject getDataModel(HttpServletRequest request, JSONObject params) {
		JSONObject dataModel = params;
		try {
			String domainName=dataModel.getString("domainName");
			JSONObject domainDetails = ADSDomainHandler
					.getDomainDetails(domainName);
			// The domain name is replaced only when the lookup returns details.
			if (domainDetails.length() != 0) {
				domainName = domainDetails.getString("DOMAIN_NAME");
				dataModel.put("domainName", domainName);
			}
			
			Long graphId = dataModel.getLong("componentId");
			// The private overload returns an empty object on failure, never null, so a missing
			// graph row simply merges nothing.
			JSONObject graphDataModel = getDataModel(graphId);
			if (graphDataModel != null) {
				Iterator<String> keys = graphDataModel.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Columns of the graph row overwrite request params that have the same name.
					dataModel.put(key, graphDataModel.get(key));
				}
			}
			// Without a duration and without FIRST_GRAPH_DURATION this throws, the catch logs it,
			// and the flag is not set.
			if (!dataModel.has("duration"))
				dataModel.put("duration", dataModel.getLong("FIRST_GRAPH_DURATION"));
			
			if(dataModel.length() > 0){
				isDataAvailable=true;
			}
		} catch (Exception e) {
			out.log(Level.INFO,"",e);
		}
		return dataModel;
	}

	private JSONObject getDataModel(Long graphId) {
		JSONObject graphModel=new JSONObject();
		try{
		Criteria criteria = new Criteria(Column.getColumn("ADSGraphs",
				"GRAPH_ID"), graphId, QueryConstants.EQUAL);
		// Only the first ADSGraphs row found for this id is copied.
		DataObject dataObject = CommonUtil.getPersistence().get("ADSGraphs", criteria);
		Row graphRow = dataObject.getRow("ADSGraphs");
		List<String> columns = graphRow.getColumns();
		for(String col :columns)
		{
			graphModel.put(col, graphRow.get(col));
		}
		}catch(Exception e){e.printStackTrace();}
		
		return graphModel;
	}

}
