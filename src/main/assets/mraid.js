/*
 * mraid.js: the MRAID API for creatives shown by com.belbelix.sdk.mraid.MRAIDView.
 * Calls to native go out as mraid://command?name=value&... navigations, one at a time
 * (native answers each with mraidBridge.nativeCallComplete()); native calls the
 * functions of window.mraidBridge to pass state and fire events.
 */
(function () {
    var mraid = window.mraid = {};
    var bridge = window.mraidBridge = {};
    window.MRAID_ENV = {version: '3.0', sdk: 'Belbelix SDK', sdkVersion: '', appId: ''};

    var state = 'loading';
    var placementType = '';
    var viewable = false;
    var logLevel = -1;
    var supports = [];
    var listeners = {};
    var queue = [];
    var sending = false;
    var screenSize = {width: 0, height: 0};
    var maxSize = {width: 0, height: 0};
    var defaultPosition = {x: 0, y: 0, width: 0, height: 0};
    var currentPosition = {x: 0, y: 0, width: 0, height: 0};
    var currentAppOrientation = {orientation: 'none', locked: false};
    var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var resizeProperties = {width: 0, height: 0, offsetX: 0, offsetY: 0, customClosePosition: 'top-right', allowOffscreen: true};

    function log(message) {
        // Android log levels: 2 verbose, 3 debug
        if (logLevel >= 2 && logLevel <= 3) {
            console.log('mraid: ' + message);
        }
    }

    function sendNext() {
        sending = queue.length > 0;
        if (sending) {
            window.location = queue.shift();
        }
    }

    function call(command, params) {
        var query = [];
        for (var name in params) {
            if (params.hasOwnProperty(name) && params[name] !== undefined && params[name] !== null) {
                query.push(name + '=' + encodeURIComponent(params[name]));
            }
        }
        var url = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
        log('call ' + url);
        queue.push(url);
        if (!sending) {
            sendNext();
        }
    }

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            list[i].apply(null, args);
        }
    }

    function copy(object) {
        var result = {};
        for (var name in object) {
            if (object.hasOwnProperty(name)) {
                result[name] = object[name];
            }
        }
        return result;
    }

    function merge(target, source) {
        for (var name in source) {
            if (source.hasOwnProperty(name) && target.hasOwnProperty(name)) {
                target[name] = source[name];
            }
        }
    }

    // ---- creative -> native

    mraid.getVersion = function () {
        return '3.0';
    };

    mraid.addEventListener = function (event, listener) {
        (listeners[event] = listeners[event] || []).push(listener);
        call('addEventListener', {event: event});
    };

    mraid.removeEventListener = function (event, listener) {
        var list = listeners[event] || [];
        var index = list.indexOf(listener);
        if (listener !== undefined && index >= 0) {
            list.splice(index, 1);
        } else if (listener === undefined) {
            list.length = 0;
        }
        if (list.length === 0) {
            delete listeners[event];
            call('removeAllEventListeners', {event: event});
        }
    };

    mraid.getState = function () {
        return state;
    };

    mraid.getPlacementType = function () {
        return placementType;
    };

    mraid.isViewable = function () {
        return viewable;
    };

    mraid.supports = function (feature) {
        return supports.indexOf(feature) >= 0;
    };

    mraid.getScreenSize = function () {
        return copy(screenSize);
    };

    mraid.getMaxSize = function () {
        return copy(maxSize);
    };

    mraid.getDefaultPosition = function () {
        return copy(defaultPosition);
    };

    mraid.getCurrentPosition = function () {
        return copy(currentPosition);
    };

    mraid.getCurrentAppOrientation = function () {
        return copy(currentAppOrientation);
    };

    mraid.getOrientationProperties = function () {
        return copy(orientationProperties);
    };

    mraid.setOrientationProperties = function (properties) {
        merge(orientationProperties, properties);
        call('setOrientationProperties', orientationProperties);
    };

    mraid.getExpandProperties = function () {
        return copy(expandProperties);
    };

    mraid.setExpandProperties = function (properties) {
        merge(expandProperties, properties);
        call('setExpandProperties', {
            width: Math.round(expandProperties.width),
            height: Math.round(expandProperties.height),
            useCustomClose: expandProperties.useCustomClose,
            isModal: expandProperties.isModal
        });
    };

    mraid.useCustomClose = function (useCustomClose) {
        expandProperties.useCustomClose = useCustomClose;
    };

    mraid.getResizeProperties = function () {
        return copy(resizeProperties);
    };

    mraid.setResizeProperties = function (properties) {
        merge(resizeProperties, properties);
        call('setResizeProperties', {
            width: Math.round(resizeProperties.width),
            height: Math.round(resizeProperties.height),
            offsetX: Math.round(resizeProperties.offsetX),
            offsetY: Math.round(resizeProperties.offsetY),
            customClosePosition: resizeProperties.customClosePosition,
            allowOffscreen: resizeProperties.allowOffscreen
        });
    };

    mraid.expand = function (url) {
        call('expand', {url: url});
    };

    mraid.resize = function () {
        call('resize', {});
    };

    mraid.close = function () {
        call('close', {});
    };

    mraid.unload = function () {
        call('unload', {});
    };

    mraid.open = function (url) {
        call('open', {url: url});
    };

    mraid.playVideo = function (url) {
        call('playVideo', {url: url});
    };

    mraid.storePicture = function (url) {
        call('storePicture', {url: url});
    };

    mraid.createCalendarEvent = function (parameters) {
        call('createCalendarEvent', {eventJSON: JSON.stringify(parameters)});
    };

    // ---- native -> creative

    bridge.nativeCallComplete = sendNext;

    bridge.setLogLevel = function (level) {
        logLevel = level;
    };

    bridge.setPlacementType = function (type) {
        placementType = type;
    };

    bridge.setSupports = function (features) {
        supports = features;
    };

    bridge.setScreenSize = function (width, height) {
        screenSize = {width: width, height: height};
    };

    bridge.setMaxSize = function (width, height) {
        maxSize = {width: width, height: height};
    };

    bridge.setDefaultPosition = function (x, y, width, height) {
        defaultPosition = {x: x, y: y, width: width, height: height};
    };

    bridge.setCurrentPosition = function (x, y, width, height) {
        var sizeChanged = width !== currentPosition.width || height !== currentPosition.height;
        currentPosition = {x: x, y: y, width: width, height: height};
        if (sizeChanged) {
            fire('sizeChange', [width, height]);
        }
    };

    bridge.setCurrentAppOrientation = function (orientation, locked) {
        currentAppOrientation = {orientation: orientation, locked: locked};
    };

    bridge.setOrientationProperties = function (allowOrientationChange, forceOrientation) {
        orientationProperties = {allowOrientationChange: allowOrientationChange, forceOrientation: forceOrientation};
    };

    bridge.fireReadyEvent = function () {
        fire('ready', []);
    };

    bridge.fireStateChangeEvent = function (newState) {
        if (state !== newState) {
            state = newState;
            fire('stateChange', [state]);
        }
    };

    bridge.fireViewableChangeEvent = function (isViewable) {
        viewable = isViewable;
        fire('viewableChange', [viewable]);
    };

    bridge.fireExposureChangeEvent = function (exposedPercentage, visibleRectangle) {
        fire('exposureChange', [exposedPercentage, visibleRectangle, null]);
    };

    bridge.fireErrorEvent = function (message, action) {
        fire('error', [message, action]);
    };

    bridge.fireAudioVolumeChangeEvent = function (volume) {
        fire('audioVolumeChange', [volume]);
    };
}());
