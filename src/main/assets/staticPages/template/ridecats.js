/*
 * Script shared by the register and feedback pages; register.js and feedback.js add each page's
 * part. The app drives a page through the global object android (android.showPage(state), ...);
 * the page answers through the app's bridge Android. These functions return nothing: a
 * javascript: URL whose value is a string would replace the page.
 */
var android = {};
var registeredEmail = "";

function $(id) {
	return document.getElementById(id);
}

function show(id, on) {
	if ($(id)) {
		$(id).hidden = !on;
	}
}

/* Shows the view named by state.pagename: register / unregister, or feedback / feedbackThank. */
android.showPage = function (state) {
	var views = document.querySelectorAll(".view");
	for (var i = 0; i < views.length; i++) {
		views[i].hidden = views[i].id != state.pagename;
	}
	show("error", false);
	show("home", state.canShow == 1);
	show("optIn", state.showUnregister == 1);
	show("optOut", state.showUnregister != 1);
	registeredEmail = state.email || "";
	var emails = document.querySelectorAll(".email");
	for (var j = 0; j < emails.length; j++) {
		emails[j].textContent = registeredEmail;
	}
};
