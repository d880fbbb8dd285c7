// Bridge between the VPAID creative and the app. It loads the creative (avoVpaidCreativeUrl, set
// by the player page), reports the creative's events to the Java object "Android"
// (VpaidJavascriptInterface) and defines initVpaidWrapper() and avoVPAIDWrapperInstance, which
// VpaidWebView calls. Volumes go out in percent, positions in milliseconds.
var avoVPAIDWrapperInstance = null;

function AvoVpaidWrapper(creative) {
  var wrapper = this;
  this.creative = creative;
  // Events whose report carries the current volume and position.
  ['AdStarted', 'AdStopped', 'AdSkipped', 'AdUserClose', 'AdVideoStart', 'AdVideoFirstQuartile',
   'AdVideoMidpoint', 'AdVideoThirdQuartile', 'AdVideoComplete'].forEach(function (name) {
    wrapper.on(name, function () { Android['on' + name](wrapper.volume(), wrapper.position()); });
  });
  this.on('AdLoaded', function () { Android.onAdLoaded(); });
  this.on('AdError', function (message) { Android.onAdError(String(message)); });
  this.on('AdLinearChange', function () { Android.onAdLinearChange(!!creative.getAdLinear()); });
  this.on('AdExpandedChange', function () { Android.onAdExpandedChange(!!creative.getAdExpanded()); });
  this.on('AdSkippableStateChange', function () {
    Android.onAdSkippableStateChange(!!creative.getAdSkippableState());
  });
  this.on('AdClickThru', function (url, id, playerHandles) {
    Android.onAdClickThrough(url || '', id || '', !!playerHandles, wrapper.volume(), wrapper.position());
  });
}

AvoVpaidWrapper.prototype.on = function (name, callback) {
  this.creative.subscribe(callback, name, this);
};

AvoVpaidWrapper.prototype.volume = function () {
  return Math.round((this.creative.getAdVolume() || 0) * 100);
};

// Elapsed time from the ad's duration and remaining time (seconds); 0 while either is unknown.
AvoVpaidWrapper.prototype.position = function () {
  var duration = this.creative.getAdDuration();
  var remaining = this.creative.getAdRemainingTime();
  return duration >= 0 && remaining >= 0 ? Math.round((duration - remaining) * 1000) : 0;
};

// The version comes unquoted from VpaidWebView, so it may arrive as a number.
AvoVpaidWrapper.prototype.getHandshakeVersion = function (version) {
  Android.onHandshakeVersionResult(String(this.creative.handshakeVersion(String(version))));
};

AvoVpaidWrapper.prototype.initAd = function (width, height, viewMode, bitrate, creativeData, environmentVars) {
  avoVpaidUi.resize(width, height);
  this.creative.initAd(width, height, viewMode, bitrate, creativeData || {}, environmentVars);
  Android.onAdInited();
};

AvoVpaidWrapper.prototype.resizeAd = function (width, height, viewMode) {
  avoVpaidUi.resize(width, height);
  this.creative.resizeAd(width, height, viewMode);
};

// The remaining calls go to the creative's method of the same name.
['startAd', 'stopAd', 'skipAd', 'pauseAd', 'resumeAd', 'expandAd', 'collapseAd', 'setAdVolume',
 'getAdDuration', 'getAdExpanded', 'getAdLinear', 'getAdRemainingTime', 'getAdSkippableState',
 'getAdVolume'].forEach(function (name) {
  AvoVpaidWrapper.prototype[name] = function (value) {
    return this.creative[name](value);
  };
});

// Loads the creative script; it must define getVPAIDAd().
function initVpaidWrapper() {
  var script = document.createElement('script');
  script.onload = function () {
    if (typeof getVPAIDAd !== 'function') {
      Android.onAdError('No VPAID ad in ' + avoVpaidCreativeUrl);
      return;
    }
    avoVPAIDWrapperInstance = new AvoVpaidWrapper(getVPAIDAd());
    Android.onWrapperReady();
  };
  script.onerror = function () {
    Android.onAdError('Cannot load ' + avoVpaidCreativeUrl);
  };
  script.src = avoVpaidCreativeUrl;
  document.body.appendChild(script);
}
