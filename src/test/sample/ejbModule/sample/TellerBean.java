package sample; public class TellerBean {}
