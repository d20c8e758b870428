// Runs assets/js/main.js as a page would, with the page's document, window.find and Ext faked.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const vm = require('node:vm');

const code = fs.readFileSync(path.join(__dirname, '../../main/assets/js/main.js'), 'utf8');

function page(text) {
	const calls = [];
	const ctx = {
		document: { body: { innerText: text } },
		Ext: {
			setutt: (t) => calls.push(['setutt', t]),
			endsyn: () => calls.push(['endsyn']),
			print: (t) => calls.push(['print', t]),
		},
		window: {
			find: (t, caseSensitive, backwards, wrap) => { calls.push(['find', t, backwards, wrap]); return t !== 'none'; },
			getSelection: () => ({ removeAllRanges: () => calls.push(['clear']) }),
		},
	};
	vm.runInNewContext(code, ctx);
	return { ctx, calls };
}

test('syn and nextutt hand the pieces in order, then endsyn', () => {
	const { ctx, calls } = page('The Harbour\n\nThe boat came in.\n  \nNobody knew.\n');
	ctx.syn();
	ctx.nextutt();
	ctx.nextutt();
	ctx.nextutt();
	assert.deepStrictEqual(calls, [['setutt', 'The Harbour'], ['setutt', 'The boat came in.'], ['setutt', 'Nobody knew.'], ['endsyn']]);
	calls.length = 0;
	ctx.syn(); // read again from the start
	assert.deepStrictEqual(calls, [['setutt', 'The Harbour']]);
});

test('syn on a page with no text ends at once', () => {
	const { ctx, calls } = page(' \n ');
	ctx.syn();
	assert.deepStrictEqual(calls, [['endsyn']]);
});

test('searchNext and searchPrev find forward and backward, wrapping round', () => {
	const { ctx, calls } = page('');
	assert.strictEqual(ctx.searchNext('boat'), true);
	assert.strictEqual(ctx.searchPrev('boat'), true);
	assert.strictEqual(ctx.searchNext('none'), false);
	ctx.resetSearch();
	assert.deepStrictEqual(calls, [['find', 'boat', false, true], ['find', 'boat', true, true],
		['find', 'none', false, true], ['print', 'not found: none'], ['clear']]);
});
