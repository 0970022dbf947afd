/* The feedback pages' part (after ridecats.js). */
var criteria = [];
/* The Spanish criteria name their types in Spanish; the app expects a compliment as "Compliment". */
var FEEDBACK_TYPES = {queja: "Complaint", solicitud: "Request", cumplido: "Compliment"};

function option(select, value, text) {
	var o = document.createElement("option");
	o.value = value;
	o.textContent = text;
	select.appendChild(o);
}

android.showErrorFeedbackSubmission = function () {
	show("error", true);
};

android.enable = function (on) {
	$("send").disabled = on != 1;
};

/* Criteria items {code, desc, type}: the types fill the first list, a type's items the second. */
android.setRequests = function (list) {
	criteria = list;
	var type = $("type");
	type.innerHTML = "";
	for (var i = 0; i < list.length; i++) {
		if (type.querySelector("option[value='" + list[i].type + "']") == null) {
			option(type, list[i].type, list[i].type);
		}
	}
	showCategories();
};

function showCategories() {
	var category = $("category");
	category.innerHTML = "";
	for (var i = 0; i < criteria.length; i++) {
		if (criteria[i].type == $("type").value) {
			option(category, criteria[i].code, criteria[i].desc);
		}
	}
	/* The app mails a subject only with a compliment. */
	var type = $("type").value;
	show("subjectField", (FEEDBACK_TYPES[type.toLowerCase()] || type) == "Compliment");
}

/* Route items {routeId, routeShortName, routeLongName, ...}; the first choice is no route. */
android.setRoutes = function (list) {
	var route = $("route");
	route.length = 1;
	for (var i = 0; i < list.length; i++) {
		option(route, list[i].routeId, list[i].routeShortName + " " + list[i].routeLongName);
	}
};

function sendFeedback() {
	var comment = $("comment").value.trim();
	show("error", false);
	show("missing", !comment || !$("category").value);
	if ($("missing").hidden) {
		var type = $("type").value;
		Android.submitFeedBackResponse(FEEDBACK_TYPES[type.toLowerCase()] || type, $("route").value,
				$("subject").value.trim(), $("category").value, comment);
	}
}
