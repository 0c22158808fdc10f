/*
 * The one script of the app's own pages. App.q: the parameters the app put in the page's address.
 * App.call: the app's bridge handlers (WebViewActivity registers them). App.get / App.post: the page's
 * data from the school server, at the address the app hands over (getUserInfo's "server": the
 * server.ip / server.port setting), never one written in a page. App.list, App.open, App.close,
 * App.say: show rows, open another page, close this one, show a message.
 */
var App = (function () {
    var q = {}, user = null;
    location.search.substring(1).split('&').forEach(function (p) {
        var i = p.indexOf('=');
        if (i > 0) q[decodeURIComponent(p.substring(0, i))] = decodeURIComponent(p.substring(i + 1));
    });

    function call(name, data, cb) {
        function go() { window.WebViewJavascriptBridge.callHandler(name, data || {}, cb); }
        if (window.WebViewJavascriptBridge) go();
        else document.addEventListener('WebViewJavascriptBridgeReady', go);
    }

    function me(cb) {
        if (user) return cb(user);
        call('getUserInfo', {}, function (r) { user = JSON.parse(r); cb(user); });
    }

    function ask(method, name, data, cb) {
        me(function (u) {
            var all = {}, k;
            for (k in q) all[k] = q[k];
            for (k in data || {}) all[k] = data[k];
            var body = Object.keys(all).map(function (k) {
                return encodeURIComponent(k) + '=' + encodeURIComponent(all[k]);
            }).join('&');
            var x = new XMLHttpRequest();
            x.open(method, u.server + '/web/' + name + (method === 'GET' ? '?' + body : ''));
            x.onload = function () {
                var r = JSON.parse(x.responseText);
                if (x.status === 200) cb(r); else say(r.error);
            };
            x.onerror = function () { say('网络连接失败'); };
            if (method === 'POST') x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
            x.send(method === 'POST' ? body : null);
        });
    }

    function say(text) {
        var m = document.getElementById('msg');
        if (!m) {
            m = document.createElement('div');
            m.id = 'msg';
            document.body.insertBefore(m, document.body.firstChild);
        }
        m.textContent = text || '';
    }

    /* Each row of rows in element id as the text fmt(row) gives; a tap calls onTap(row). */
    function list(id, rows, fmt, onTap, empty) {
        var box = document.getElementById(id);
        box.innerHTML = '';
        if (!rows.length) box.textContent = empty || '暂无内容';
        rows.forEach(function (r) {
            var d = document.createElement('div');
            d.className = 'row';
            d.textContent = fmt(r);
            if (onTap) d.onclick = function () { onTap(r); };
            box.appendChild(d);
        });
    }

    return {
        q: q, call: call, me: me, say: say, list: list,
        get: function (name, data, cb) { ask('GET', name, data, cb); },
        post: function (name, data, cb) { ask('POST', name, data, cb); },
        val: function (id) { return document.getElementById(id).value.trim(); },
        text: function (id, s) { document.getElementById(id).textContent = s; },
        yuan: function (fen) { return '¥' + (fen / 100).toFixed(2); },
        /* Opens an asset page (its address from the assets folder, e.g. /mall/orderlist.html?uid=1) in a new screen. */
        open: function (url, title) { call('jsredirect', {url: url, title: title}); },
        close: function () { call('jsredirect', {close: true}); }
    };
})();

/* What the app calls in any page: a tap on the title, and back on pages that ask for it. */
function scrollTotop() { window.scrollTo(0, 0); }
function onClickBack() { App.close(); }
