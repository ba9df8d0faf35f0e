/*
 * The form page's runtime (com.ue.oa.xform): the ASF object the app calls into the page, over the
 * "ASFActions" object (XFormActions) the app gives the page.
 */
var ASF = {
	/** The form's fields, name to value. */
	data: function () {
		var data = {};
		var fields = document.querySelectorAll("input[name], textarea[name], select[name]");
		for (var i = 0; i < fields.length; i++) {
			data[fields[i].name] = fields[i].value;
		}
		return data;
	},

	/** Hands the fields to the app to save (XFormActions.save). */
	saveForm: function (isAutoSave, opts) {
		ASFActions.save(JSON.stringify(ASF.data()), !!isAutoSave, JSON.stringify(opts || {}));
	},

	/** The picked users' names go into the control that asked for them (XFormActions.openUserSelect). */
	afterUserSelect: function (controlId, json) {
		var field = document.getElementsByName(controlId)[0];
		var users = JSON.parse(json);
		var names = [];
		for (var i = 0; i < users.length; i++) {
			names.push(users[i].name);
		}
		if (field) {
			field.value = names.join(",");
		}
	}
};

window.onload = function () {
	var data = ASF.data();
	ASFActions.syncXFormParams(JSON.stringify({ INFO_ID: data.info_id || "", WFID: data.wfId || "", FORM_EXIST: true }));
};
