package sample; public class Key {}
