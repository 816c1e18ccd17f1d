// The calendar of the date fields (showCalendarControl, showCalendarControlT): the browser's own
// date (or date and time) picker, whose choice is written into the field as yyyy-mm-dd (or
// yyyy-mm-dd hh:mm:ss).
function pickDate(field, type, suffix) {
	var input = document.createElement("input");
	input.type = type;
	input.style.position = "absolute";
	input.style.opacity = 0;
	field.parentNode.appendChild(input);
	input.onchange = function() {
		field.value = input.value.replace("T", " ") + suffix;
		input.parentNode.removeChild(input);
	};
	if (input.showPicker) input.showPicker(); else input.focus();
}
function showCalendarControl(field) { pickDate(field, "date", ""); }
function showCalendarControlT(field) { pickDate(field, "datetime-local", ":00"); }
