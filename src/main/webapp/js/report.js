// The report wizard's page 3 and 4 scripts: WizardReport writes, for the filters, the attributes of
// each class (class1, class2, ... arrays of AttributeBean), the lookup values and the reference cards;
// reportwizard.jspf gives the operators' labels (operators.text, operators.other).
function AttributeBean(name, description, type, lookup) { this.name = name; this.description = description; this.type = type; this.lookup = lookup; }
function Lookup(type, description, id) { this.type = type; this.description = description; this.id = id; }
function Reference(type, description, id) { this.type = type; this.description = description; this.id = id; }

function filterField(row, d) { return document.getElementsByName('r' + row + 'd' + d)[0]; }

function filterSelect(row, d, items, blank) {
	var html = '<select size="1" name="r' + row + 'd' + d + '">' + (blank ? '<option value=""></option>' : '');
	for (var i = 0; i < items.length; i++) html += '<option value="' + items[i][0] + '">' + items[i][1] + '</option>';
	document.getElementById('r' + row + 'c' + d).innerHTML = html + '</select>';
}

// A filter row's class was chosen: its attributes are offered.
function choose(row) {
	var list = window[filterField(row, 0).value] || [];
	var items = [];
	for (var i = 0; i < list.length; i++) items.push([list[i].name, list[i].description]);
	var html = '<select size="1" name="r' + row + 'd1" onChange="choosetype(' + row + ')">';
	for (i = 0; i < items.length; i++) html += '<option value="' + items[i][0] + '">' + items[i][1] + '</option>';
	document.getElementById('r' + row + 'c1').innerHTML = html + '</select>';
	choosetype(row);
}

// A filter row's attribute was chosen: the operators and the values of its type are offered.
function choosetype(row) {
	var list = window[filterField(row, 0).value] || [];
	var name = filterField(row, 1).value, ab = null;
	for (var i = 0; i < list.length; i++) if (list[i].name == name && name != '') ab = list[i];
	if (ab == null) { filterSelect(row, 2, [], true); filterSelect(row, 3, [], true); filterSelect(row, 5, [], true); filterSelect(row, 6, [], true); return; }
	var ops = ab.type == '10' ? operators.text : operators.other;
	filterSelect(row, 2, ops, false);
	filterSelect(row, 5, ops, true);
	for (var d = 3; d <= 6; d += 3) {
		var values = ab.type == '7' ? lookup : (ab.type == '8' ? reference : null);
		if (values == null) {
			document.getElementById('r' + row + 'c' + d).innerHTML = '<input type="text" name="r' + row + 'd' + d + '" value="">';
			continue;
		}
		var items = [];
		for (i = 0; i < values.length; i++)
			if (ab.type == '8' || values[i].type == ab.lookup) items.push([values[i].id, values[i].description]);
		filterSelect(row, d, items, d == 6);
	}
}

function tooltip(el, text) { el.title = text; }
function exit() { }
function scrollMessage() { var el = document.getElementById('scroll'); if (el && window.basemsg) el.innerHTML = basemsg; }
