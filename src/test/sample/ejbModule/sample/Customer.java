package sample; public class Customer {}
