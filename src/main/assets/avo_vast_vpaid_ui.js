// Layout of the VPAID player page: the creative's slot and its video slot.
var avoVpaidUi = {
  slot: function () { return document.getElementById('avosdk-slot'); },
  videoSlot: function () { return document.getElementById('avosdk-videoslot'); },
  // Gives the slot and the video slot the size the player view reports.
  resize: function (width, height) {
    [avoVpaidUi.slot(), avoVpaidUi.videoSlot()].forEach(function (element) {
      element.style.width = width + 'px';
      element.style.height = height + 'px';
    });
  }
};
