// Bridge between the web POS page and the native wrapper, evaluated when each page finishes loading.
// Native code posts its messages to window.wrapperMessageChannel.port2; the page hears them on port1.
// The page sends its messages through POSBridge, which hands them to the PosAndroidHandler object.
(function () {
  if (window.POSBridge) {
    return;
  }
  window.wrapperMessageChannel = new MessageChannel();
  window.POSBridge = {
    wrapperInfo: null,
    init: function () {
      window.wrapperMessageChannel.port1.onmessage = function (event) {
        window.dispatchEvent(new CustomEvent('wrapperMessage', { detail: event.data }));
      };
    },
    updateWrapperInfo: function (info) {
      this.wrapperInfo = info;
      window.dispatchEvent(new CustomEvent('wrapperInfo', { detail: info }));
    },
    // a message such as {"type": "printing:patchScript", "payload": {...}}
    postMessage: function (message) {
      PosAndroidHandler.onPosMessageReceived(JSON.stringify(message));
    },
    // {"clientCode": "...", "sessionKey": "..."} once the user has signed in
    updateWrapperData: function (data) {
      PosAndroidHandler.onWrapperDataUpdated(JSON.stringify(data));
    }
  };
})();
