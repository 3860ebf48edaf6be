package tw.org.renmevik.phonereg.m18.m18Model

/**
 * One pharmacy of the WS80 answer: dspsidCnm is the pharmacy (dispensing window) name, maxgetdgno
 * the highest pick-up number it has called.
 */
class CWS80KT(var dspsidCnm: String = "", var maxgetdgno: String = "")
