package com.torrovo.nxj.bpm.engine.servlet;

import com.torrovo.nxj.bpm.engine.BPMResponse;
import com.torrovo.nxj.bpm.engine.FailedRequestException;
import com.torrovo.nxj.bpm.engine.XMLBPMResponse;
import com.torrovo.nxj.bpm.engine.frontDesk.FrontDeskIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.frontDesk.FrontDeskLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.requests.AddStatus;
import com.torrovo.nxj.bpm.engine.requests.BPMRequest;
import com.torrovo.nxj.bpm.engine.requests.CloneInstance;
import com.torrovo.nxj.bpm.engine.requests.Create;
import com.torrovo.nxj.bpm.engine.requests.Delete;
import com.torrovo.nxj.bpm.engine.requests.Get;
import com.torrovo.nxj.bpm.engine.requests.GetOperandIdsByLabelAndValue;
import com.torrovo.nxj.bpm.engine.requests.GetProcessIdsForOperandsByLabelAndValue;
import com.torrovo.nxj.bpm.engine.requests.GetUser;
import com.torrovo.nxj.bpm.engine.requests.IsUserInGroup;
import com.torrovo.nxj.bpm.engine.requests.Lock;
import com.torrovo.nxj.bpm.engine.requests.Login;
import com.torrovo.nxj.bpm.engine.requests.Logout;
import com.torrovo.nxj.bpm.engine.requests.QueryAllObjects;
import com.torrovo.nxj.bpm.engine.requests.QueryGeneral;
import com.torrovo.nxj.bpm.engine.requests.QueryProcessTree;
import com.torrovo.nxj.bpm.engine.requests.QueryProcesses;
import com.torrovo.nxj.bpm.engine.requests.RemoveStatus;
import com.torrovo.nxj.bpm.engine.requests.SetACL;
import com.torrovo.nxj.bpm.engine.requests.SetObjects;
import com.torrovo.nxj.bpm.engine.requests.Start;
import com.torrovo.nxj.bpm.engine.requests.Stop;
import com.torrovo.nxj.bpm.engine.requests.Unlock;
import com.torrovo.nxj.bpm.engine.requests.WorklistQuery;
import com.torrovo.nxj.bpm.i18n.EngineMsg;
import com.torrovo.nxj.bpm.servlet.XMLServlet;
import com.torrovo.nxj.bpm.util.Assert;
import com.torrovo.nxj.bpm.util.AssertionException;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 * XMLFrontDesk defines the interface for all XML requests to the BPM Engine.
 * 
 */
public class XMLFrontDesk extends XMLServlet {

	/**
	 * If this has been set, it means initialization failed and all calls to this object should fail.
	 */
	private String initFailed = null;

	/**
	 * Logger
	 */
	private static Log log = LogFactory.getLog(XMLFrontDesk.class);

	/**
	 * Message logger
	 */
	private static Log messageLog = LogFactory.getLog("engine.messages.xml");

	/**
	 * Lookup table that defines all the request classes.
	 */
	private static HashMap requestClasses = new HashMap();

	// populate the lookup table
	static {

		// client authentication requests
		requestClasses.put("authentication_login", Login.class);
		requestClasses.put("authentication_get_user", GetUser.class);
		requestClasses.put("authentication_logout", Logout.class);

		// client directory requests
		requestClasses.put("directory_is_user_in_group", IsUserInGroup.class);

		// process commands
		requestClasses.put("process_command_create", Create.class);
		requestClasses.put("process_command_delete", Delete.class);
		requestClasses.put("process_command_set", SetObjects.class);
		requestClasses.put("process_command_clone_instance", CloneInstance.class);
		requestClasses.put("process_command_add_status", AddStatus.class);
		requestClasses.put("process_command_lock", Lock.class);
		requestClasses.put("process_command_remove_status", RemoveStatus.class);
		requestClasses.put("process_command_start", Start.class);
		requestClasses.put("process_command_stop", Stop.class);
		requestClasses.put("process_command_unlock", Unlock.class);

		// get requests
		requestClasses.put("process_object_get", Get.class);

		// set ACL request
		requestClasses.put("process_object_set_acl", SetACL.class);

		// object requests
		requestClasses.put("process_object_get_operand_ids_by_label_and_value",
				GetOperandIdsByLabelAndValue.class);
		requestClasses.put("process_object_get_process_ids_for_operands_by_label_and_value",
				GetProcessIdsForOperandsByLabelAndValue.class);
	}

	/**
	 * Handle an XML request.
	 * 
	 * @param requestString
	 *           the XML for the request.
	 * 
	 * @return the XML for the response as a String.
	 */
	public String handleXMLRequest(String requestString) {

		// When initialization failed, every request gets the same 502 response carrying the stored
		// message, before any parsing or logging happens.
		if (initFailed != null) {
			// the frontDesk failed to initialize properly
			// so all requests return the same error

			return (new XMLBPMResponse(502, initFailed)).toString();
		}

		String res = null;
		try {

			// parse the request
			XMLObject requestXML = new XMLObject(requestString);

			// log it

			if (messageLog.isDebugEnabled()) {
				messageLog.debug("XMLFrontDesk received request:\n" + requestXML.prettyString());
			}

			Element root = getRootElement(requestXML);

			// lookup the class of java request

			String requestType = parseRequestType(root);
			// Keys must match the trimmed request_type text exactly. "process_object_query" is
			// kept out of the table on purpose, so it falls through to dispatch on the query's
			// child element.
			Class requestClass = (Class) requestClasses.get(requestType);
			if (requestClass == null) {

				// is it an object_query?

				if (requestType.equals("process_object_query")) {
					// The query class depends on which child of parameters/query is present, not
					// on request_type alone.
					requestClass = getQueryRequestClass(requestXML);
				} else {
					throw new FailedRequestException(405, "The request type '" + requestType + "' is not an exposed request type.");
				}
			}

			// instantiate the java request
			BPMRequest requestObj = null;
			try {
				// Each mapped class needs an accessible no-argument constructor; any failure here
				// becomes a 500 naming the class.
				requestObj = (BPMRequest) requestClass.newInstance();
			} catch (Exception e) {
				throw new FailedRequestException(500, "Instantiation of class '" + requestClass.getName() + "' failed: ", e);
			}

			// check if we need a request mapper

			FrontDeskLabelPathToIdMapperAndCreator requestMapper = null;
			// Only Create and SetObjects get a request mapper. Every other request is configured
			// with a null mapper.
			if (requestClass.equals(Create.class)) {

				// create requests: make mapper and look for definitions only param
				// that is used to disable mapping and creating

				requestMapper = new FrontDeskLabelPathToIdMapperAndCreator();
				// The parameters element was already checked by shouldUseLabelPaths below? No,
				// this runs first, so a missing parameters element fails here with 400.
				requestMapper.setDefinitionsOnly(definitionsOnly(root));

			} else if (requestClass.equals(SetObjects.class)) {

				// set requests just need a mapper

				requestMapper = new FrontDeskLabelPathToIdMapperAndCreator();
			}

			// configure the response mapper
			FrontDeskIdToLabelPathMapper responseMapper = null;
			// This runs for every request type, so a request without a parameters element is
			// rejected with 400 even when it needs no mapper. Label paths are the default; they
			// are turned off only when use_id_object_references is present.
			if (shouldUseLabelPaths(root)) {
				responseMapper = new FrontDeskIdToLabelPathMapper();
			}

			// configure the request
			requestObj.configureFromXML(requestXML, requestMapper);

			// send the request and get the response
			BPMResponse responseObj = requestObj.send();

			// build the response XML
			res = requestObj.createResponseXML(responseObj, responseMapper).toString();

			// log it

			if (messageLog.isDebugEnabled()) {
				// The response string is parsed again only to pretty-print it, and only when debug
				// logging is on.
				messageLog.debug("XMLFrontDesk sending response:\n" + new XMLObject(res).prettyString());
			}

		} catch (FailedRequestException e) {

			// Expected failures keep their own code and debug info in the response and are logged
			// at error level.
			XMLBPMResponse r = new XMLBPMResponse(e.getCodeNumber(), e.getDebugInfo());
			log.error(EngineMsg.getMessage("error_failedRequest_fmt", new Object[] { r }));
			res = r.toString();
		} catch (AssertionException assertionException) {
			log.error(EngineMsg.getMessage("error_failedAssertion_fmt", new Object[] { assertionException }));
			// Assertion failures are reported as 505 so they can be told apart from other internal
			// errors.
			res = new XMLBPMResponse(505, assertionException).toString();
		} catch (Exception ex) {
			// Any other exception becomes a 500 and is not logged here.
			res = (new XMLBPMResponse(500, ex)).toString();
		}
		return res;
	}

	/**
	 * Get the root element of an XML request (throws an exception if it is null).
	 */
	private static Element getRootElement(XMLObject requestXML) throws FailedRequestException {
		Assert.check(requestXML != null, "request is null");
		Element root = requestXML.toElement();

		if (root == null) {
			// 407 marks XML that did not parse; the JDOM exception is attached to the failure.
			throw new FailedRequestException(407, "Error parsing request XML: ", requestXML.getJDOMException());
		}

		return root;
	}

	/**
	 * Parse the request type from an XML request.
	 */
	private static String parseRequestType(Element root) throws FailedRequestException {
		// This is null only when request_type is absent. An empty element yields "", which passes
		// this check and then fails the lookup with 405.
		String requestType = root.getChildTextTrim("request_type");
		if (requestType == null) {
			throw new FailedRequestException(400, "empty request type");
		}

		return requestType;
	}

	/**
	 * 
	 * @return true if the id-to-label-path mapper should be used for the response.
	 */
	protected static boolean shouldUseLabelPaths(Element root) throws FailedRequestException {

		Element params = root.getChild("parameters");
		if (params == null) {
			throw new FailedRequestException(400, "no parameters element");
		}

		// Only the presence of the element matters; its content is ignored.
		return params.getChild("use_id_object_references") == null;
	}

	/**
	 * 
	 * @return true if the request mapper should NOT instantiate objects
	 */
	protected static boolean definitionsOnly(Element root) throws FailedRequestException {

		Element params = root.getChild("parameters");
		if (params == null) {
			throw new FailedRequestException(400, "no parameters element");
		}

		// Only the presence of the element matters; its content is ignored.
		return params.getChild("definitions_only") != null;
	}

	/**
	 * Get the class of the request from a query XML request object.
	 */
	private static Class getQueryRequestClass(XMLObject requestXML) throws FailedRequestException {

		Element root = requestXML.toElement();
		if (root == null) {
			throw new FailedRequestException(407, "Error parsing request XML: ", requestXML.getJDOMException());
		}

		Element params = root.getChild("parameters");
		if (params == null) {
			throw new FailedRequestException(400, "no parameters element");
		}

		Element query = params.getChild("query");
		if (query == null) {
			throw new FailedRequestException(404, "query is missing");
		}

		// Checks run in a fixed order, so if several query kinds are present, the first match wins
		// (worklist_query first).
		Element queryDetails = query.getChild("worklist_query");
		if (queryDetails != null) {
			return WorklistQuery.class;
		}

		queryDetails = query.getChild("general_query");
		if (queryDetails != null) {
			return QueryGeneral.class;
		}

		queryDetails = query.getChild("all_objects");
		if (queryDetails != null) {
			return QueryAllObjects.class;
		}

		queryDetails = query.getChild("process_tree");
		if (queryDetails != null) {
			return QueryProcessTree.class;
		}

		queryDetails = query.getChild("processes");
		if (queryDetails != null) {
			return QueryProcesses.class;
		}

		// 405 matches the code used for unknown request types.
		throw new FailedRequestException(405, "no recognized query type");

	}

	/**
	 * Fail a request.
	 * 
	 * @param code
	 *           the code number for the failure.
	 * @param details
	 *           extra information about the failure.
	 */
	protected void fail(int code, String details) throws FailedRequestException {
		// This always throws, so callers never continue past it.
		throw new FailedRequestException(code, details);
	}

}
