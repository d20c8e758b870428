// Injected into each chapter page by InfoView's MASTER_SCRIPT. Ext is InfoView's WebScript.

// Reading aloud: the page's text goes to Ext.setutt one paragraph at a time.
var utts = [], utt = 0;

function syn() {
	var text = document.body.innerText || document.body.textContent || '';
	utts = text.split(/\n+/).map(function(s) { return s.trim(); }).filter(function(s) { return s.length > 0; });
	utt = -1;
	nextutt();
}

// Called by InfoView each time an utterance has been spoken.
function nextutt() {
	utt++;
	if(utt < utts.length) Ext.setutt(utts[utt]);
	else Ext.endsyn();
}

// Finding text: window.find selects and scrolls to the match, wrapping round.
function searchNext(text) { return search(text, false); }
function searchPrev(text) { return search(text, true); }

function search(text, backwards) {
	var found = window.find(text, false, backwards, true);
	if(!found) Ext.print('not found: ' + text);
	return found;
}

function resetSearch() {
	window.getSelection().removeAllRanges();
}
