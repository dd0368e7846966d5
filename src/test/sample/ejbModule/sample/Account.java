package sample; public class Account {}
