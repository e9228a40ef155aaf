// Installs window.WebViewJavascriptBridge; the Java side is com.torveria.lzclib.JsBridge.JsBridgeHelper.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var SCHEME = 'torveriabridge://';
    var callbacks = {};
    var uniqueId = 1;
    var messageHandler = null;

    // Each message is its own hidden frame, so messages sent together are all seen.
    function navigate(url) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = url;
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            frame.parentNode.removeChild(frame);
        }, 0);
    }

    function post(message) {
        navigate(SCHEME + 'message/' + encodeURIComponent(JSON.stringify(message)));
    }

    function toText(data) {
        return (data === undefined || data === null || typeof data === 'string') ? data : JSON.stringify(data);
    }

    function callHandler(handlerName, data, callback) {
        var message = {handlerName: handlerName, data: toText(data)};
        if (callback) {
            var id = 'js_cb_' + (uniqueId++);
            callbacks[id] = callback;
            message.callbackId = id;
        }
        post(message);
    }

    // Sets the handler for messages the Java side sends with send(data[, callback]).
    function init(handler) {
        messageHandler = handler;
    }

    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var respond = function (responseData) {
            if (message.callbackId) {
                post({responseId: message.callbackId, responseData: toText(responseData)});
            }
        };
        if (messageHandler) {
            messageHandler(message.data, respond);
        }
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        init: init,
        _handleMessageFromNative: _handleMessageFromNative
    };
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady');
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
    navigate(SCHEME + 'ready');
})();
