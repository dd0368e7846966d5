package sample; public class CustomerHome {}
