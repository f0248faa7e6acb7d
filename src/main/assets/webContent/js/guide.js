// Called by the app (loadUrl("javascript:pauseVideo()")) when the guide is left.
function pauseVideo() {
    var videos = document.getElementsByTagName("video");
    for (var i = 0; i < videos.length; i++) {
        videos[i].pause();
    }
}
