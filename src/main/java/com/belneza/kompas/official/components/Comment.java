/*
 * Collects the fields of a user comment and posts them as a form through one MasterFormHTML.
 * Callers set the fields, call setCommentParam to copy them into the form, then call execute with
 * the target URL, such as the one getCommentUrl returns. getCommentparam exposes the form's
 * name-value list.
 */
package com.belneza.kompas.official.components;

import com.belneza.kompas.official.configs.Global;
import com.belneza.kompas.official.models.MasterFormHTML;

import java.util.List;

import org.apache.http.NameValuePair;

public class Comment {

	// comment parameter
	private String kanal;
	private String email;
	private String command;
	private String comment;
	private String parentid;
	private MasterFormHTML masterFormHtml;

	public Comment() {
		masterFormHtml = new MasterFormHTML();
	}

	public void setKanal(String channel) {
		kanal = channel;
	}

	public void setEmail(String userEmailAdress) {
		email = userEmailAdress;
	}

	public void setCommand(String commentCommand) {
		command = commentCommand;
	}

	public void setComment(String userComment) {
		comment = userComment;
	}

	public void setParentid(String guid) {
		parentid = guid;
	}

	public String getCommentUrl() {

		return Global.API_WRITE_COMMENT;
	}

	public void setCommentParam() {
		masterFormHtml.addData("kanal", kanal);
		masterFormHtml.addData("email", email);
		masterFormHtml.addData("command", command);
		masterFormHtml.addData("comment", comment);
		// parentid must be set before this call, because equals is called on it. An empty value
		// leaves the parentid field out of the form.
		if (!parentid.equals(""))
			masterFormHtml.addData("parentid", parentid);
	}

	public List<NameValuePair> getCommentparam() {
		return masterFormHtml.getListData();
	}

	public void execute(String url) {
		masterFormHtml.setmUrl(url);
		masterFormHtml.executeFormHttpPost();
	}
}
