/*
 * Stand-in for libadkutils, the image utilities of the third-party face engine that
 * ArcPicturesBestInitActivity.loadLibs loads before libarcpicbest. No package serves it. Nothing
 * calls into it from Java and the stand-in libarcpicbest needs none of it, so it is empty: it is
 * only there so that the load succeeds and the loads after it run.
 */
