/* The register pages' part (after ridecats.js). */
android.showErrorRegistration = function () {
	show("error", true);
};

function register() {
	var email = $("email").value.trim();
	// The address goes unencoded into a URL path, so only plain addresses pass.
	if (!/^[A-Za-z0-9._+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}$/.test(email)) {
		Android.showToast($("email").getAttribute("data-invalid"));
		return;
	}
	show("error", false);
	Android.getUserInfo(email, $("notify").checked ? "TRUE" : "FALSE");
}

function unregister() {
	show("error", false);
	Android.unRegisterEmail(registeredEmail);
}
